/*
 * Wires the asset feature into the injector. It supplies one config bean, and configure passes
 * permissions, audit event types, REST resources, a migration and four pipeline functions to
 * inherited registration helpers. Asset types, asset source backends and import backends all
 * follow one pattern: a factory is generated for the implementing class, added to a string-keyed
 * MapBinder, and the same string is passed with the details or config class to
 * registerJacksonSubtype. The map of asset factories built this way is what AssetService injects
 * and looks up by type name.
 */
package org.zennoren.plugins.securityapp.asset;

import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;

import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.migrations.V20230512151200_CreateAssetPriorities;
import org.zennoren.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.zennoren.plugins.securityapp.asset.model.Asset;
import org.zennoren.plugins.securityapp.asset.model.AssetDetails;
import org.zennoren.plugins.securityapp.asset.model.GroupAsset;
import org.zennoren.plugins.securityapp.asset.model.MachineAsset;
import org.zennoren.plugins.securityapp.asset.model.UserAsset;
import org.zennoren.plugins.securityapp.asset.processing.MachineAssetLookup;
import org.zennoren.plugins.securityapp.asset.processing.MachineAssetUpdate;
import org.zennoren.plugins.securityapp.asset.processing.SetAssociatedAssets;
import org.zennoren.plugins.securityapp.asset.processing.UserAssetLookup;
import org.zennoren.plugins.securityapp.asset.rest.AssetAuditEventTypes;
import org.zennoren.plugins.securityapp.asset.rest.AssetPermissions;
import org.zennoren.plugins.securityapp.asset.rest.AssetResource;
import org.zennoren.plugins.securityapp.asset.rest.CategoryResource;
import org.zennoren.plugins.securityapp.asset.rest.PriorityResource;
import org.zennoren.plugins.securityapp.asset.sources.model.ADAssetSourceBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.ADMachineAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.ADUserAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendConfig;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendConfig;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPAssetSourceBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPMachineAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPUserAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportBackendResource;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResource;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceBackendResource;
import org.graylog2.plugin.PluginConfigBean;

public class AssetModule extends ProcessorFunctionsModule {
    @Inject
    public AssetModule() {
    }

    /**
     * Returns a single AssetConfiguration, newly created on each call, as this module's only
     * config bean.
     */
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.singleton(new AssetConfiguration());
    }

    /**
     * Guice does not depend on the order of these calls, but each name must be unique within its
     * own map.
     */
    @Override
    protected void configure() {
        addPermissions(AssetPermissions.class);
        addAuditEventTypes(AssetAuditEventTypes.class);

        addRestResource(AssetResource.class);
        addRestResource(CategoryResource.class);
        addRestResource(PriorityResource.class);
        addRestResource(AssetSourceBackendResource.class);
        addRestResource(AssetImportBackendResource.class);
        addRestResource(AssetImportResource.class);

        addMigration(V20230512151200_CreateAssetPriorities.class);

        addMessageProcessorFunction("set_associated_assets", SetAssociatedAssets.class);
        addMessageProcessorFunction("machine_asset_lookup", MachineAssetLookup.class);
        addMessageProcessorFunction("user_asset_lookup", UserAssetLookup.class);
        addMessageProcessorFunction("machine_asset_update", MachineAssetUpdate.class);

        // These names are the keys AssetService looks up with details().type(). Only machine and
        // user get validation rules there, so group assets fail its create and update paths.
        addAssetType("machine", MachineAsset.class, MachineAsset.Factory.class, MachineAsset.Details.class);
        addAssetType("user", UserAsset.class, UserAsset.Factory.class, UserAsset.Details.class);
        addAssetType("group", GroupAsset.class, GroupAsset.Factory.class, GroupAsset.Details.class);

        // Source backends are keyed by ldap and active-directory in their own map, separate from
        // the asset-type map.
        addAssetSourceType("ldap", LDAPAssetSourceBackend.class, LDAPAssetSourceBackend.Factory.class,
                LDAPAssetSourceBackend.Config.class);
        addAssetSourceType("active-directory", ADAssetSourceBackend.class, ADAssetSourceBackend.Factory.class,
                ADAssetSourceBackend.Config.class);

        // Four import backends, one per directory kind and asset kind, each under its own key in a
        // third map.
        addAssetImportBackendType("ldap_user_asset", LDAPUserAssetImportBackend.class, LDAPUserAssetImportBackend.Factory.class,
                LDAPUserAssetImportBackend.Config.class);
        addAssetImportBackendType("ldap_machine_asset", LDAPMachineAssetImportBackend.class,
                LDAPMachineAssetImportBackend.Factory.class, LDAPMachineAssetImportBackend.Config.class);
        addAssetImportBackendType("ad_user_asset", ADUserAssetImportBackend.class, ADUserAssetImportBackend.Factory.class,
                ADUserAssetImportBackend.Config.class);
        addAssetImportBackendType("ad_machine_asset", ADMachineAssetImportBackend.class,
                ADMachineAssetImportBackend.Factory.class, ADMachineAssetImportBackend.Config.class);

    }

    /**
     * Registers one asset type in three steps that share the same name: factory generation, map
     * entry and Jackson subtype.
     */
    protected void addAssetType(String name, Class<? extends Asset> assetClass,
                                Class<? extends Asset.Factory> factoryClass, Class<? extends AssetDetails> detailsClass) {
        // FactoryModuleBuilder generates an implementation of factoryClass whose methods returning
        // Asset construct assetClass. Factory arguments are passed as assisted parameters and the
        // rest are injected.
        install(new FactoryModuleBuilder().implement(Asset.class, assetClass).build(factoryClass));
        // Adds name to generated factory in the shared Map<String, Asset.Factory>; Guice fails at
        // injector creation if the same name is bound twice.
        assetBinder().addBinding(name).to(factoryClass);
        // Passes the same name with the details class to registerJacksonSubtype, so the factory
        // key and the subtype name are one string.
        registerJacksonSubtype(detailsClass, name);
    }

    /**
     * Each call returns a new MapBinder handle, but Guice merges all handles with the same key and
     * value types into one map, so repeated calls add to the same map.
     */
    protected MapBinder<String, Asset.Factory> assetBinder() {
        return MapBinder.newMapBinder(binder(), String.class, Asset.Factory.class);
    }

    /**
     * Same three steps as addAssetType, for source backends and their config classes.
     */
    protected void addAssetSourceType(String name, Class<? extends AssetSourceBackend> assetSourceClass,
                                      Class<? extends AssetSourceBackend.Factory<? extends AssetSourceBackend>> factoryClass,
                                      Class<? extends AssetSourceBackendConfig> configClass) {
        install(new FactoryModuleBuilder().implement(AssetSourceBackend.class, assetSourceClass).build(factoryClass));
        assetSourceBinder().addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
    }

    protected MapBinder<String, AssetSourceBackend.Factory<? extends AssetSourceBackend>> assetSourceBinder() {
        // The value type has a wildcard parameter that a Class literal cannot express, so both
        // types are given as TypeLiterals; the anonymous subclass keeps the generic type at
        // runtime.
        return MapBinder.newMapBinder(binder(), TypeLiteral.get(String.class), new TypeLiteral<AssetSourceBackend.Factory<? extends AssetSourceBackend>>() {
        });
    }

    protected void addAssetImportBackendType(String name, Class<? extends AssetImportBackend> backendClass,
                                             Class<? extends AssetImportBackend.Factory<? extends AssetImportBackend>> factoryClass,
                                             Class<? extends AssetImportBackendConfig> configClass) {
        // Same pattern again; the name keys both the import backend factory map and the config
        // subtype.
        install(new FactoryModuleBuilder().implement(AssetImportBackend.class, backendClass).build(factoryClass));
        assetImportBackendBinder().addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
    }

    private MapBinder<String, AssetImportBackend.Factory<? extends AssetImportBackend>> assetImportBackendBinder() {
        return MapBinder.newMapBinder(binder(), TypeLiteral.get(String.class), new TypeLiteral<AssetImportBackend.Factory<? extends AssetImportBackend>>() {
        });
    }
}
