/*
 * Checks QueryUtil's conversions between JSON, Page and QueryFilter objects, and its parsing of
 * request parameters into where clauses. A Spring context scanning com.lc.ibps starts once per
 * class, with the shared settings map as its first property source. That source reads the same
 * map, so a test can put keys in it mid-test and later QueryUtil calls act on them. The map is
 * emptied after each test. Private helpers cast each clause to DefaultQueryField and compare its
 * field, param, operator, value and real value.
 */
package com.lc.ibps.base.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.model.DefaultQueryField;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletRequest;

public class QueryUtilTest {

    /**
     * Keys put here override other property sources, and they add up within one test until
     * clearSettings runs.
     */
    private static final Map<String, Object> settings = new HashMap<String, Object>();

    /**
     * Encodes page 2 of size 15, one LK condition on NAME_ whose value is already wrapped as %a%,
     * origin param status=1 and a NAME_ DESC sort; assertFilter expects exactly these.
     */
    private static final String FILTER = "{\"page\":{\"page\":2,\"limit\":15},"
            + "\"queryFields\":[{\"field\":\"NAME_\",\"param\":\"name\",\"op\":\"LK\",\"value\":\"%a%\",\"realValue\":\"a\"}],"
            + "\"params\":{\"status\":1},\"fieldSorts\":[{\"field\":\"NAME_\",\"direction\":\"DESC\"}]}";

    @BeforeClass
    public static void start() {
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        // The source must be added before refresh so scanned components see these settings when
        // they are built.
        spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
        spring.scan("com.lc.ibps");
        spring.refresh();
    }

    @After
    public void clearSettings() {
        settings.clear();
    }

    @Test
    public void jsonString2QueryFilter() {
        assertFilter(QueryUtil.jsonString2QueryFilter(FILTER));
        // A page number of 0 is expected to come back as page 1 with Integer.MAX_VALUE as its
        // size, while a filter without a page key has no Page at all.
        assertPage(1, Integer.MAX_VALUE, QueryUtil.jsonString2QueryFilter("{\"page\":{\"page\":0,\"limit\":15}}").getPage());
        assertNull(QueryUtil.jsonString2QueryFilter("{}").getPage());
    }

    @Test
    public void queryFilterSurvivesJsonRoundTrip() {
        // Parse, serialize, then parse again; the second parse must still match everything
        // assertFilter checks.
        assertFilter(QueryUtil.jsonString2QueryFilter(QueryUtil.queryFilter2JsonString(QueryUtil.jsonString2QueryFilter(FILTER))));
    }

    @Test
    public void pageJson() {
        Page page = QueryUtil.jsonString2Page("{\"page\":2,\"limit\":15}");
        assertPage(2, 15, page);
        // Compared as maps so the key order of the serialized JSON does not matter.
        assertEquals(JacksonUtil.toMap("{\"page\":2,\"limit\":15}"), JacksonUtil.toMap(QueryUtil.page2JsonString(page)));
        // A missing page number gives page 1 of size Integer.MAX_VALUE, and blank input or a null
        // Page gives null.
        assertPage(1, Integer.MAX_VALUE, QueryUtil.jsonString2Page("{\"limit\":15}"));
        assertNull(QueryUtil.jsonString2Page(" "));
        assertNull(QueryUtil.page2JsonString(null));
    }

    @Test
    public void getFieldLogicReadsEachTypeFamily() {
        // Expected to be copied onto each parsed field as its dbType, as checked below.
        settings.put("jdbc.dbType", "oracle");
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Names follow Q^param^type with an optional format: S maps to EQUAL, SL to LIKE with %v%,
        // SMV to IN over the comma-split list, SLRMV to RIGHT_LIKE with v% per item, DL and DG to
        // date bounds, N to EQUAL.
        request.addParameter("Q^a^S", "v");
        request.addParameter("Q^b^SL", "v");
        request.addParameter("Q^c^SMV", "x,y");
        request.addParameter("Q^d^SLRMV", "x,y");
        request.addParameter("Q^e^DL^yyyyMMdd", "20260102");
        request.addParameter("Q^f^DG", "2026-01-02");
        request.addParameter("Q^g^N", "1");
        // These last three must yield no clause: one lacks the Q prefix, one lacks a type, one has
        // a blank value, which leaves seven.
        request.addParameter("h", "skipped");
        request.addParameter("Q^i", "skipped");
        request.addParameter("Q^j^S", " ");
        List<WhereClause> clauses = QueryUtil.getFieldLogic(request).getWhereClauses();
        assertEquals(7, clauses.size());
        List<String> xy = Arrays.asList("x", "y");
        assertField(clauses.get(0), "a", QueryOP.EQUAL, "v", "v");
        assertField(clauses.get(1), "b", QueryOP.LIKE, "%v%", "v");
        assertField(clauses.get(2), "c", QueryOP.IN, xy, xy);
        assertField(clauses.get(3), "d", QueryOP.RIGHT_LIKE, Arrays.asList("x%", "y%"), xy);
        // The DL date is read with the yyyyMMdd format given as the fourth segment, and its param
        // gains an _DL suffix while the field stays e.
        assertField(clauses.get(4), "e_DL", QueryOP.LESS_EQUAL, DateUtil.parse("2026-01-02"), DateUtil.parse("2026-01-02"));
        assertField(clauses.get(5), "f_DG", QueryOP.GREAT_EQUAL, DateUtil.parse("2026-01-02"), DateUtil.parse("2026-01-02"));
        // The N value is still compared as the string "1".
        assertField(clauses.get(6), "g", QueryOP.EQUAL, "1", "1");
        assertEquals("oracle", ((DefaultQueryField) clauses.get(0)).getDbType());
        assertEquals(FieldRelation.AND, QueryUtil.getFieldLogic(request).getFieldRelation());
        assertEquals(FieldRelation.OR, QueryUtil.getFieldLogicByOr(request).getFieldRelation());
    }

    @Test
    public void specialCharacters() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The quote and star are expected to be removed and the dot kept, giving abc.
        request.addParameter("Q^a^S", "a'b*c.");
        assertEquals("abc.", value(request));
        settings.put("expression.special.exception", "true");
        // Once the exception setting is on, the same input must throw with the special-character
        // state code instead of being cleaned.
        try {
            value(request);
            fail();
        } catch (BaseException e) {
            assertEquals(StateEnum.ERROR_SQL_QUERY_NOT_ALLOWED_SPECIAL_CHARACTER.getCode(), e.getCode());
        }
        // With special handling off the value passes through unchanged, even though the exception
        // key from above is still set.
        settings.put("special.enable", "false");
        assertEquals("a'b*c.", value(request));
        // Escaping then prefixes the star and the dot with a backslash and leaves the quote as it
        // is.
        settings.put("escape.enable", "true");
        assertEquals("a'b\\*c\\.", value(request));
    }

    private static Object value(MockHttpServletRequest request) {
        return ((DefaultQueryField) QueryUtil.getFieldLogic(request).getWhereClauses().get(0)).getValue();
    }

    private static void assertFilter(QueryFilter filter) {
        assertPage(2, 15, filter.getPage());
        FieldLogic logic = filter.getFieldLogic();
        assertEquals(1, logic.getWhereClauses().size());
        DefaultQueryField field = (DefaultQueryField) logic.getWhereClauses().get(0);
        assertEquals("NAME_", field.getField());
        assertEquals("name", field.getParam());
        assertEquals(QueryOP.LIKE, field.getCompare());
        assertEquals("%a%", field.getValue());
        // The params object is kept as the filter's origin params, with the number still an
        // Integer.
        assertEquals(Collections.singletonMap("status", 1), filter.getOriginParams());
        FieldSort sort = filter.getFieldSortList().get(0);
        assertEquals("NAME_", sort.getField());
        assertEquals("DESC", sort.getDirection());
    }

    private static void assertPage(int pageNo, int pageSize, Page page) {
        // Unboxes the Page values so they compare with the int expectations.
        assertEquals(pageNo, page.getPageNo().intValue());
        assertEquals(pageSize, page.getPageSize().intValue());
    }

    private static void assertField(WhereClause clause, String param, QueryOP op, Object value, Object realValue) {
        DefaultQueryField field = (DefaultQueryField) clause;
        // The expected field is the first character of param, which holds only because every test
        // param starts with its one-letter field name.
        assertEquals(param.substring(0, 1), field.getField());
        assertEquals(param, field.getParam());
        assertEquals(op, field.getCompare());
        assertEquals(value, field.getValue());
        assertEquals(realValue, field.getRealValue());
    }
}
