/*
 * Enumerates the Salesforce event log types offered, pairing each with a readable label and the
 * identifier string for that type on the API side. The constants have no behavior beyond the two
 * accessors. Neither string can be derived from the constant name, so both are stored explicitly.
 */
package org.zennoren.enterprise.integrations.salesforce.external.model;

public enum SalesforceContentType {
    /**
     * Constant names do not always follow the API string: this one maps to "ApexCallout", and the
     * next maps to "ApexExecution".
     */
    APEX_SOAP_EVENT_TYPE("Apex Callout Event Type", "ApexCallout"),
    APEX_TRIGGER_EVENT_TYPE("Apex Execution Event Type", "ApexExecution"),
    APEX_UNEXPECTED_EXCEPTION_EVENT_TYPE("Apex Unexpected Exception Event Type", "ApexUnexpectedException"),
    /**
     * Unlike most labels, this display string lacks the "Event Type" suffix, so labels cannot be
     * built by appending it.
     */
    API_TOTAL_USAGE_EVENT_TYPE("API Total Usage", "ApiTotalUsage"),
    ASYNCHRONOUS_REPORT_RUN_EVENT_TYPE("Asynchronous Report Run Event Type", "AsynchronousReportRun"),
    AURA_REQUEST_EVENT_TYPE("Aura Request Event Type", "AuraRequest"),
    BULK_API_EVENT_TYPE("Bulk API Event Type", "BulkApi"),
    /**
     * The API string is "BulkApi2", without the ".0" that appears in the label.
     */
    BULK_API_20_EVENT_TYPE("Bulk API 2.0 Event Type", "BulkApi2"),
    CHANGE_SET_OPERATION_EVENT_TYPE("Change Set Operation Event Type", "ChangeSetOperation"),
    CONCURRENT_LONG_RUNNING_APEX_LIMIT_EVENT_TYPE("Concurrent Long-Running Apex Limit Event Type", "ConcurrentLongRunningApexLimit"),
    CONSOLE_EVENT_TYPE("Console Event Type", "Console"),
    CONTENT_DISTRIBUTION_EVENT_TYPE("Content Distribution Event Type", "ContentDistribution"),
    CONTENT_DOCUMENT_LINK_EVENT_TYPE("Content Document Link Event Type", "ContentDocumentLink"),
    CONTENT_TRANSFER_EVENT_TYPE("Content Transfer Event Type", "ContentTransfer"),
    CONTINUATION_CALLOUT_SUMMARY_EVENT_TYPE("Continuation Callout Summary Event Type", "ContinuationCalloutSummary"),
    /**
     * The API string is "CorsViolation", shorter than the constant name suggests.
     */
    CORS_VIOLATION_RECORD_EVENT_TYPE("CORS Violation Record Event Type", "CorsViolation"),
    DASHBOARD_EVENT_TYPE("Dashboard Event Type", "Dashboard"),
    DOCUMENT_ATTACHMENT_DOWNLOADS_EVENT_TYPE("Document Attachment Downloads Event Type", "DocumentAttachmentDownloads"),
    EXTERNAL_CROSS_ORG_CALLOUT_EVENT_TYPE("External Cross-Org Callout Event Type", "ExternalCrossOrgCallout"),
    EXTERNAL_CUSTOM_APEX_CALLOUT_EVENT_TYPE("External Custom Apex Callout Event Type", "ExternalCustomApexCallout"),
    EXTERNAL_DATA_SOURCE_CALLOUT_EVENT_TYPE("External Data Source Callout Event Type", "ExternalDataSourceCallout"),
    EXTERNAL_ODATA_CALLOUT_EVENT_TYPE("External OData Callout Event Type", "ExternalODataCallout"),
    FLOW_EXECUTION_EVENT_TYPE("Flow Execution Event Type", "FlowExecution"),
    HOSTNAME_REDIRECTS_EVENT_TYPE("Hostname Redirects Event Type", "HostnameRedirects"),
    INSECURE_EXTERNAL_ASSETS_EVENT_TYPE("Insecure External Assets Event Type", "InsecureExternalAssets"),
    KNOWLEDGE_ARTICLE_VIEW_EVENT_TYPE("Knowledge Article View Event Type", "KnowledgeArticleView"),
    LIGHTNING_ERROR_EVENT_TYPE("Lightning Error Event Type", "LightningError"),
    LIGHTNING_INTERACTION_EVENT_TYPE("Lightning Interaction Event Type", "LightningInteraction"),
    LIGHTNING_PAGE_VIEW_EVENT_TYPE("Lightning Page View Event Type", "LightningPageView"),
    LIGHTNING_PERFORMANCE_EVENT_TYPE("Lightning Performance Event Type", "LightningPerformance"),
    LOGIN_EVENT_TYPE("Login Event Type", "Login"),
    LOGIN_AS_EVENT_TYPE("Login As Event Type", "LoginAs"),
    LOGOUT_EVENT_TYPE("Logout Event Type", "Logout"),
    METADATA_API_OPERATION_EVENT_TYPE("Metadata API Operation Event Type", "MetadataApiOperation"),
    MULTIBLOCK_REPORT_EVENT_TYPE("Multiblock Report Event Type", "MultiblockReport"),
    NAMED_CREDENTIAL_EVENT_TYPE("Named Credential Event Type", "NamedCredential"),
    ONE_COMMERCE_USAGE_EVENT_TYPE("One Commerce Usage Event Type", "OneCommerceUsage"),
    PACKAGE_INSTALL_EVENT_TYPE("Package Install Event Type", "PackageInstall"),
    PLATFORM_ENCRYPTION_EVENT_TYPE("Platform Encryption Event Type", "PlatformEncryption"),
    QUEUED_EXECUTION_EVENT_TYPE("Queued Execution Event Type", "QueuedExecution"),
    REPORT_EVENT_TYPE("Report Event Type", "Report"),
    REPORT_EXPORT_EVENT_TYPE("Report Export Event Type", "ReportExport"),
    REST_API_EVENT_TYPE("REST API Event Type", "RestApi"),
    SANDBOX_EVENT_TYPE("Sandbox Event Type", "Sandbox"),
    SEARCH_EVENT_TYPE("Search Event Type", "Search"),
    SEARCH_CLICK_EVENT_TYPE("Search Click Event Type", "SearchClick"),
    SITES_EVENT_TYPE("Sites Event Type", "Sites"),
    /**
     * The API string is just "API", distinct from "ApiTotalUsage" and "RestApi". valueOf matches
     * constant names, so a lookup by API string needs a scan over values().
     */
    SOAP_API_EVENT_TYPE("SOAP API Event Type", "API"),
    TIME_BASED_WORKFLOW_EVENT_TYPE("Time-Based Workflow Event Type", "TimeBasedWorkflow"),
    TRANSACTION_SECURITY_EVENT_TYPE("Transaction Security Event Type", "TransactionSecurity"),
    /**
     * Like "API", this value is all capitals, unlike the camel-case form of most API strings.
     */
    URI_EVENT_TYPE("URI Event Type", "URI"),
    VISUALFORCE_REQUEST_EVENT_TYPE("Visualforce Request Event Type", "VisualforceRequest"),
    WAVE_CHANGE_EVENT_TYPE("Wave Change Event Type", "WaveChange"),
    WAVE_DOWNLOAD_EVENT_TYPE("Wave Download Event Type", "WaveDownload"),
    WAVE_INTERACTION_EVENT_TYPE("Wave Interaction Event Type", "WaveInteraction"),
    /**
     * Last constant; the semicolon closes the list before the fields.
     */
    WAVE_PERFORMANCE_EVENT_TYPE("Wave Performance Event Type", "WavePerformance");

    /**
     * Readable label, unique among the constants as listed.
     */
    private final String displayString;
    /**
     * If a caller passes this as SalesforceClient.fetchContent's logType, it is inserted verbatim
     * between the single quotes of the EventType filter. None of these values contains a quote.
     */
    private final String apiString;

    /**
     * Enum constructors are implicitly private, so the fifty-six constants above are the only
     * instances.
     */
    SalesforceContentType(String displayString, String apiString) {
        this.displayString = displayString;
        this.apiString = apiString;
    }

    public String displayString() {
        return displayString;
    }

    public String apiString() {
        return apiString;
    }
}
