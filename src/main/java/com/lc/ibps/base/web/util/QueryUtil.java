/*
 * Converts query conditions between a JSON form with keys page, queryFields, params and fieldSorts
 * and the QueryFilter model, in both directions. A separate pair of methods does the same for a
 * page object alone. It also builds a FieldLogic from request parameters named Q^field^type.
 * String-type values from those parameters are stripped or escaped of special characters according
 * to configuration, and comparison operators and values are built by DbQueryUtil for the current
 * database type.
 */
package com.lc.ibps.base.web.util;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.db.util.DbQueryUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询帮助类
 * <pre>
 * 构造表智能查询时使用。
 * </pre>
 */
public class QueryUtil {
    private static Logger logger = LoggerFactory.getLogger(QueryUtil.class);

    /**
     * 将表查询转换为QueryFilter
     *
     * @param jsonFilter JSON格式的查询条件
     */
    public static QueryFilter jsonString2QueryFilter(String jsonFilter) {
        // JacksonUtil.toMap produces the map the key lookups below rely on. Each do/while(false)
        // block only scopes its local variables.
        DefaultQueryFilter filter = new DefaultQueryFilter();
        if (logger.isDebugEnabled()) {
            logger.debug("==============>" + jsonFilter);
        }
        Map<String, Object> filterMap = JacksonUtil.toMap(jsonFilter);
        do {
            if (filterMap.containsKey("page")) {
                Object page = filterMap.get("page");
                if (page instanceof Map) {
                    Map<String, Integer> pageMap = (Map<String, Integer>) page;
                    Integer pageNo = pageMap.get("page");
                    Integer rows = pageMap.get("limit");
                    DefaultPage defaultPage = new DefaultPage();
                    // Both values must be present and positive. For example, {"page":2,"limit":0}
                    // keeps DefaultPage's own defaults while still attaching a page.
                    if (pageNo != null && rows != null && pageNo > 0 && rows > 0) {
                        defaultPage.setPage(pageNo);
                        defaultPage.setLimit(rows);
                    }
                    filter.setPage(defaultPage);
                } else {
                    // A page value that is not an object clears paging, the same as a missing key.
                    filter.setPage(null);
                }

            } else {
                filter.setPage(null);
            }
        } while (false);

        DefaultFieldLogic fieldLogic = new DefaultFieldLogic();
        do {
            if (filterMap.containsKey("queryFields")) {
                Object query = filterMap.get("queryFields");
                if (query instanceof List) {
                    List<Map<String, Object>> queryList = (List<Map<String, Object>>) query;
                    for (Map<String, Object> queryMap : queryList) {
                        // Each entry must carry field, param and op, because toString is called on
                        // them. value and realValue are passed as parsed, so they may be null.
                        fieldLogic.addFilter(new DefaultQueryField(queryMap.get("field").toString(), queryMap.get("param").toString(), QueryOP.getByOP(queryMap.get("op").toString()),
                                queryMap.get("value"), queryMap.get("realValue")));
                    }
                }
            }
        } while (false);
        // The FieldLogic is set even when queryFields is missing or not a list, so callers always
        // get a non-null, possibly empty, logic.
        filter.setFieldLogic(fieldLogic);

        if (filterMap.containsKey("params")) {
            // params must be a JSON object, and it is added only when non-empty.
            Map<String, Object> params = (Map<String, Object>) filterMap.get("params");
            if (BeanUtils.isNotEmpty(params)) {
                filter.addParamsFilter(params);
            }
        }

        if (filterMap.containsKey("fieldSorts")) {
            Object field = filterMap.get("fieldSorts");
            // The parsed value is serialised back to JSON so DefaultFieldSort can parse it with
            // its own array format.
            List<FieldSort> fieldSortList = DefaultFieldSort.fromJsonArray(JacksonUtil.toJsonString(field));
            if (BeanUtils.isNotEmpty(fieldSortList)) {
                filter.setFieldSortList(fieldSortList);
            }
        }
        return filter;
    }

    /**
     * 将QueryFilter转换为JSON字符串
     *
     * @param filter 查询条件
     */
    public static String queryFilter2JsonString(QueryFilter filter) {
        // Produces the key names that jsonString2QueryFilter reads, so the output can be parsed
        // back by that method.
        Map<String, Object> data = new HashMap<String, Object>();
        // 处理分页信息
        do {
            Page page = filter.getPage();
            if (BeanUtils.isNotEmpty(page)) {
                Map<String, Object> pageMap = new HashMap<String, Object>();
                pageMap.put("page", page.getPageNo());
                pageMap.put("limit", page.getPageSize());

                data.put("page", pageMap);
            }
        } while (false);

        // 处理查询信息
        do {

            FieldLogic fieldLogic = filter.getFieldLogic();
            if (BeanUtils.isNotEmpty(fieldLogic)) {
                List<WhereClause> whereClauses = fieldLogic.getWhereClauses();
                QueryField queryField = null;
                Map<String, Object> query = null;
                List<Map<String, Object>> queryFields = new ArrayList<Map<String, Object>>();
                for (WhereClause whereClause : whereClauses) {
                    // Every where clause must be a QueryField. Any other WhereClause type fails
                    // this cast.
                    queryField = (QueryField) whereClause;
                    query = new HashMap<String, Object>();
                    query.put("field", queryField.getField());
                    query.put("param", queryField.getParam());
                    // Writes the operator's op string, the same form QueryOP.getByOP accepts on
                    // input. realValue is not written.
                    query.put("op", queryField.getCompare().op());
                    query.put("value", queryField.getValue());
                    queryFields.add(query);
                }
                data.put("queryFields", queryFields);
            }
        } while (false);

        // 处理外部参数
        do {
            // Uses the params as originally supplied rather than any processed form.
            Map<String, Object> params = filter.getOriginParams();
            if (BeanUtils.isNotEmpty(params)) {
                data.put("params", params);
            }
        } while (false);

        // 排序信息
        do {
            List<FieldSort> fieldSortList = filter.getFieldSortList();
            if (BeanUtils.isNotEmpty(fieldSortList)) {
                data.put("fieldSorts", fieldSortList);
            }
        } while (false);
        if (logger.isDebugEnabled()) {
            logger.debug("==============>" + JacksonUtil.toJsonString(data));
        }
        return JacksonUtil.toJsonString(data);
    }

    /**
     * 将JSON字符串转换为分页对象
     *
     * @param jsonPage JSON格式的分页信息
     */
    public static Page jsonString2Page(String jsonPage) {
        // A blank string yields null rather than an empty page.
        if (StringUtil.isNotBlank(jsonPage)) {
            if (logger.isDebugEnabled()) {
                logger.debug("==============>" + jsonPage);
            }
            Map<String, Object> pageMap = JacksonUtil.toMap(jsonPage);
            // Going through toString accepts numbers or numeric strings. For example, "3" becomes
            // 3, a missing key becomes 0, and non-numeric text throws NumberFormatException.
            Integer pageNo = Integer.valueOf((pageMap.get("page") == null ? 0 : pageMap.get("page")).toString());
            Integer rows = Integer.valueOf((pageMap.get("limit") == null ? 0 : pageMap.get("limit")).toString());
            DefaultPage defaultPage = new DefaultPage();
            // When either value is 0 or negative, the DefaultPage defaults are returned unchanged.
            if (pageNo > 0 && rows > 0) {
                defaultPage.setPage(pageNo);
                defaultPage.setLimit(rows);
            }
            return defaultPage;
        }
        return null;
    }

    /**
     * 将分页对象转换为JSON字符串
     *
     * @param page 分页对象
     */
    public static String page2JsonString(Page page) {
        // An empty page gives null, matching jsonString2Page's null for blank input.
        if (BeanUtils.isNotEmpty(page)) {
            Map<String, Integer> pageMap = new HashMap<String, Integer>();
            pageMap.put("page", page.getPageNo());
            pageMap.put("limit", page.getPageSize());
            return JacksonUtil.toJsonString(pageMap);
        }
        return null;
    }

    /**
     * 获取查询条件。
     * 请求参数前面带有Q^前缀的都会被转换成查询条件。
     * <pre>
     * 参数名格式为 Q^[查询字段]^[类型]，日期类型（D、DL、DG）可追加 ^[日期格式]。
     * 例如：Q^type^SL=aa。
     * 字符串类型的值会按配置过滤或转义特殊字符。
     * </pre>
     *
     * @return FieldLogic
     * @see FieldRelation
     */
    public static FieldLogic getFieldLogic(HttpServletRequest request) {
        // All Q^ conditions are combined with AND at the top level.
        FieldLogic fieldLogic = new DefaultFieldLogic(FieldRelation.AND);
        addWhereClauses(request, fieldLogic);
        return fieldLogic;
    }

    /**
     * 获取查询条件，最外层条件为OR。
     *
     * @see #getFieldLogic(HttpServletRequest)
     */
    public static FieldLogic getFieldLogicByOr(HttpServletRequest request) {
        // Same parsing as getFieldLogic, but the top-level conditions are combined with OR.
        FieldLogic fieldLogic = new DefaultFieldLogic(FieldRelation.OR);
        addWhereClauses(request, fieldLogic);
        return fieldLogic;
    }

    /**
     * 添加查询条件。
     */
    private static void addWhereClauses(HttpServletRequest request, FieldLogic fieldLogic) {
        // The database type is read once and passed to every field built in this call.
        String dbtype = DbUtil.getCurDBtype();

        Enumeration<?> params = request.getParameterNames();
        while (params.hasMoreElements()) {
            String key = params.nextElement().toString();
            // Only parameters prefixed with Q^ are used, and only their first value is read. Blank
            // values add no condition.
            if (!key.startsWith("Q^")) continue;
            String value = request.getParameter(key);
            if (StringUtil.isBlank(value)) continue;

            // The split is on a literal caret. For example, "Q^createTime^DL^yyyy-MM-dd" gives
            // field createTime, type DL and format yyyy-MM-dd. "Q^name" has two parts and is
            // skipped.
            String[] keyParts = key.split("\\^");
            if (keyParts.length < 3) continue;

            String field = keyParts[1];
            String type = keyParts[2];
            String dateFormat = "";
            // A fourth part is used as a date format only when there are exactly four parts and
            // the type is D, DL or DG. Otherwise dateFormat stays empty.
            if (keyParts.length == 4 && ("D".equals(type) || "DL".equals(type) || "DG".equals(type))) {
                dateFormat = keyParts[3];
            }

            // Only the listed string types are filtered. Dates, numbers and other types pass
            // through unchanged.
            if ("S".equals(type) || "SL".equals(type) || "SLR".equals(type) || "SLL".equals(type) || "SMV".equals(type) || "SLMV".equals(type) || "SLRMV".equals(type) || "SLLMV".equals(type)) {
                // Filtering is on unless special.enable is set to false. The pattern, the
                // exception flag and the escape flag are all read from configuration for each
                // parameter.
                boolean specialEnable = Boolean.valueOf(AppUtil.getProperty("special.enable", "true"));
                if (specialEnable) {
                    String special = AppUtil.getProperty("expression.special", "[`~!#$^&*|\\[\\]'+<>=?!/\\\\]");
                    boolean specialException = Boolean.valueOf(AppUtil.getProperty("expression.special.exception", "false"));
                    boolean has = ReUtil.contains(special, value);
                    // With expression.special.exception set to true, any match rejects the
                    // request. Otherwise every match is deleted. For example, with the default
                    // pattern "a'b" becomes "ab".
                    if (has && specialException)
                        throw new BaseException(StateEnum.ERROR_SQL_QUERY_NOT_ALLOWED_SPECIAL_CHARACTER.getCode(), StateEnum.ERROR_SQL_QUERY_NOT_ALLOWED_SPECIAL_CHARACTER.getText());
                    logger.warn("查询条件自动过滤特殊字符==========>.");
                    logger.warn("<========原参数{}.", value);
                    value = ReUtil.delAll(special, value);
                    logger.warn("<========新参数{}.", value);
                }

                // Escaping is off by default and runs after filtering, so it applies only to
                // characters that survived removal.
                boolean escapeEnable = Boolean.valueOf(AppUtil.getProperty("escape.enable", "false"));
                if (escapeEnable) {
                    logger.warn("查询条件自动转义特殊字符=========>.");
                    logger.warn("<==========原参数{}.", value);
                    value = ReUtil.escape(value);
                    logger.warn("<==========新参数{}.", value);
                }
            }

            // DbQueryUtil derives the column expression, the comparison operator and both
            // converted values from the type code, using the date format when one was given.
            fieldLogic.addFilter(new DefaultQueryField(field, DbQueryUtil.getField(type, field), DbQueryUtil.getCompare(type), DbQueryUtil.getObjValue(type, value, dateFormat),
                    DbQueryUtil.getRealObjValue(type, value, dateFormat), dbtype, type));
        }
    }
}
