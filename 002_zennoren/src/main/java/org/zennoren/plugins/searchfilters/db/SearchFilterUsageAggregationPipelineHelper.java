/*
 * Builds Mongo aggregation stage lists for search filter usage, as a count summary or as one page
 * of details. The dashboard branch keeps documents of type DASHBOARD and unwinds their state map,
 * then their widgets, so each document holds a single widget. It then matches widgets whose
 * filters contain the id. The view branch matches documents whose queries contain the filter,
 * joins the "views" collection on the string form of _id, and unwinds the joined views. Every
 * stage is created by the stage helper, and the list order is the execution order.
 */
package org.zennoren.plugins.searchfilters.db;

import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.bson.conversions.Bson;
import org.zennoren.plugins.searchfilters.db.input.UsageDetailsRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryType;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

/**
 * Helper class for constructing all the stages used in the main usage-related aggregation pipelines.
 */
public class SearchFilterUsageAggregationPipelineHelper {
    static final String SEARCH_ID_FIELD = "search_id";
    static final String GROUP_STAGE_ID_FIELD_NAME = "_id";
    /**
     * A temporary field with _id as a string, so the lookup can compare it with the views'
     * search_id values.
     */
    static final String OBJECT_ID_CONVERTED_TO_STRING_FIELD_NAME = "idAsString";
    //If this name needs to be changed, make sure that after the pipeline's execution, the views in the views cursor have a field called _id.
    public static final String REFERENCED_VIEWS_JOIN_FIELD_NAME = "referencedViews";

    static final String VIEWS_COLLECTION_NAME = "views";
    private final SearchFilterUsageAggregationStageHelper stageHelper;
    /**
     * Built once in the constructor and shared by both view pipelines; the string conversion must
     * come before the lookup that reads it.
     */
    private final List<Bson> joinCollectionsStages;

    @Inject
    public SearchFilterUsageAggregationPipelineHelper(SearchFilterUsageAggregationStageHelper searchFilterUsageAggregationStageHelper) {
        this.stageHelper = searchFilterUsageAggregationStageHelper;
        // The lookup puts every view whose search_id equals idAsString into the referencedViews
        // array.
        this.joinCollectionsStages = ImmutableList.of(stageHelper.convertObjectIdToString(OBJECT_ID_CONVERTED_TO_STRING_FIELD_NAME), stageHelper.joinWithOtherCollections(VIEWS_COLLECTION_NAME, SEARCH_ID_FIELD, OBJECT_ID_CONVERTED_TO_STRING_FIELD_NAME, REFERENCED_VIEWS_JOIN_FIELD_NAME));
    }

    public List<Bson> stagesForUsageSummaryRetrieval(UsageSummaryRequestInput usageSummaryRequestInput) {
        // The optional Mongo query runs before the projection, so it sees the dashboard's original
        // fields. The final count stage returns one document with the number of matching widgets.
        if (usageSummaryRequestInput.usageSummaryType() == UsageSummaryType.DASHBOARD_WIDGETS) {
            List<Bson> stages = new ArrayList<>();
            stages.add(stageHelper.isDashboard());
            addMongoQueryStage(stages, usageSummaryRequestInput.mongoQuery());
            stages.add(stageHelper.dashboardProjectionWithStatesAsArray());
            stages.add(stageHelper.unwind("states"));
            stages.add(stageHelper.unwind("states.v.widgets"));
            stages.add(stageHelper.hasSearchFilterInWidget(usageSummaryRequestInput.searchFilterId()));
            stages.add(stageHelper.count());
            return stages;
        } else { //else for usages in views
            List<Bson> stages = new ArrayList<>();
            stages.add(stageHelper.hasSearchFilter(usageSummaryRequestInput.searchFilterId()));
            stages.addAll(joinCollectionsStages);
            stages.add(stageHelper.unwind(REFERENCED_VIEWS_JOIN_FIELD_NAME));
            // Here the optional query runs after the unwind, so it can match fields of the joined
            // view.
            addMongoQueryStage(stages, usageSummaryRequestInput.mongoQuery());
            SearchFilterUsageType viewType = usageSummaryRequestInput.viewType();
            if (viewType != null) {
                stages.add(stageHelper.matchesViewType(viewType));
            }
            // Yields one result per view type. For example, one search referenced by two
            // dashboards and one saved search gives DASHBOARD with count 2 and SEARCH with count
            // 1.
            stages.add(stageHelper.groupBy(REFERENCED_VIEWS_JOIN_FIELD_NAME, "type"));
            return stages;
        }
    }

    public List<Bson> stagesForPaginatedUsageDetailsRetrieval(UsageDetailsRequestInput usageDetailsRequestInput) {
        if (usageDetailsRequestInput.usageSummaryType() == UsageSummaryType.DASHBOARD_WIDGETS) {
            List<Bson> stages = new ArrayList<>();
            stages.add(stageHelper.isDashboard());
            addMongoQueryStage(stages, usageDetailsRequestInput.mongoQuery());
            stages.add(stageHelper.dashboardProjectionWithStatesAsArray());
            stages.add(stageHelper.unwind("states"));
            stages.add(stageHelper.unwind("states.v.widgets"));
            stages.add(stageHelper.hasSearchFilterInWidget(usageDetailsRequestInput.searchFilterId()));
            // Copies the state key to query_id and the widget id to widget_id before the final
            // projection keeps them.
            stages.add(stageHelper.moveUpImportantWidgetFields());
            stages.add(stageHelper.finalDashboardProjection());
            addSortAndPageStages(stages, usageDetailsRequestInput);
            return stages;
        } else { //else for usages in views
            List<Bson> stages = new ArrayList<>();
            stages.add(stageHelper.hasSearchFilter(usageDetailsRequestInput.searchFilterId()));
            stages.addAll(joinCollectionsStages);
            // Runs before the unwind and keeps only _id, type, title and owner of each joined
            // view. It also drops the top-level _id, so each result's ids are those of the joined
            // views.
            stages.add(stageHelper.retrieveFields(REFERENCED_VIEWS_JOIN_FIELD_NAME, ImmutableList.of("_id", "type", "title", "owner")));
            stages.add(stageHelper.unwind(REFERENCED_VIEWS_JOIN_FIELD_NAME));
            addMongoQueryStage(stages, usageDetailsRequestInput.mongoQuery());
            SearchFilterUsageType viewType = usageDetailsRequestInput.viewType();
            if (viewType != null) {
                stages.add(stageHelper.matchesViewType(viewType));
            }
            addSortAndPageStages(stages, usageDetailsRequestInput);
            return stages;
        }
    }

    private void addMongoQueryStage(List<Bson> stages, BasicDBObject mongoQuery) {
        // A null or empty query adds no stage at all, instead of a match-all stage.
        if (mongoQuery != null && !mongoQuery.isEmpty()) {
            stages.add(stageHelper.matchesMongoQuery(mongoQuery));
        }
    }

    private void addSortAndPageStages(List<Bson> stages, UsageDetailsRequestInput usageDetailsRequestInput) {
        // Sorting comes before skip and limit, so pages are cut from the sorted order. Pages start
        // at 1: page 3 with 20 per page skips 40 and keeps 20.
        stages.add(stageHelper.sortBy(usageDetailsRequestInput.sortField(), usageDetailsRequestInput.order()));
        stages.add(stageHelper.skip(usageDetailsRequestInput.page(), usageDetailsRequestInput.perPage()));
        stages.add(stageHelper.limit(usageDetailsRequestInput.perPage()));
    }
}
