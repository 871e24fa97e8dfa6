/*
 * Integration tests that drive the YCQL value handlers against a live server. setUp builds a
 * keyspace holding a table with one column of each type, a table of frozen user types and nested
 * collections, and a counter table, then inserts fixed rows; tearDown drops the keyspace. The
 * query helper fetches each column through its value handler and stores the value, its UI text and
 * its native text under name, name# and name~. The tests use these rows to check reading, writing
 * back through bound parameters, filtered table reads, conversion rules, operators, tracing and
 * server errors. The formatter locale set in setUp is shared state that every expected display
 * string depends on.
 */
package com.renritor.db.ycql;

import static com.renritor.db.ycql.YcqlTestSupport.*;
import static org.jkiss.dbeaver.model.exec.DBCLogicalOperator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.renritor.db.ycql.data.*;
import com.renritor.db.ycql.exec.*;
import com.renritor.db.ycql.model.*;
import com.renritor.model.data.DBContentByteBuffer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.*;
import org.jkiss.dbeaver.model.exec.*;
import org.jkiss.dbeaver.model.impl.data.StringContent;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.junit.jupiter.api.*;

class ValuesIT {

    static final String KS = "it_values";
    /**
     * Tests parse this with Instant.parse, so it must stay ISO-8601 text with a zone.
     */
    static final String TS = "2024-03-01T12:34:56.789Z";
    /**
     * The write tests derive their row key by replacing "read" with "write". That works because
     * the word appears only once here.
     */
    static final String READ = "SELECT * FROM t_all WHERE p = 'read' AND c = 1";
    /**
     * The insert uses this unquoted as a CQL uuid literal, and the tests compare it with the
     * display text.
     */
    static final String U = "6f1c2a3b-1d2e-4f50-8a9b-0c1d2e3f4a5b";
    /**
     * This is the registry's global formatter profile, so a locale change reaches every data
     * source in the JVM until tearDown restores it.
     */
    static final DataFormatterProfile FORMAT = (DataFormatterProfile) DataSourceProviderRegistry.getInstance().getFormatSettings();
    static YcqlDataSource admin, ds;

    @BeforeAll
    static void setUp() throws Exception {
        FORMAT.setLocale(Locale.GERMANY);
        // The admin connection has no default keyspace, because the keyspace does not exist yet.
        admin = open(configuration(null));
        execute(admin, "CREATE KEYSPACE " + KS + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        execute(admin, "CREATE TYPE " + KS + ".addr (street text, num int)");
        execute(admin, "CREATE TABLE " + KS + ".t_all (p text, c int, ascii ascii, bigint bigint, blob blob, boolean boolean,"
            + " date date, decimal decimal, double double, float float, inet inet, int int, smallint smallint, text text,"
            + " time time, timestamp timestamp, timeuuid timeuuid, tinyint tinyint, uuid uuid, varint varint,"
            + " list list<text>, sets set<int>, map map<text, int>, udt frozen<addr>, tuple tuple<int, text>, PRIMARY KEY (p, c))");
        execute(admin, "CREATE TYPE " + KS + ".part (name text, n varint)");
        // This table covers a varint inside a frozen user type, sets of frozen user types, tuples
        // and lists, a list of lists and a tuple holding a list.
        execute(admin, "CREATE TABLE " + KS + ".kits (id int PRIMARY KEY, p frozen<part>, ps set<frozen<part>>,"
            + " st set<frozen<tuple<int, text>>>, sl set<frozen<list<int>>>, ll list<frozen<list<int>>>, tl tuple<int, frozen<list<int>>>)");
        execute(admin, "CREATE TABLE " + KS + ".t_counter (k int, t time, n counter, PRIMARY KEY (k, t))");
        // The ds connection is opened only after the schema exists, with KS as its default
        // keyspace, so the statements below use bare table names.
        ds = open(configuration(KS));
        // Row ('read', 1) fills every column. Its timeuuid comes from now(), so the tests compare
        // it only between the row read and the row written back.
        execute(ds, "INSERT INTO t_all (p, c, ascii, bigint, blob, boolean, date, decimal, double, float,"
            + " inet, int, smallint, text, time, timestamp, timeuuid, tinyint, uuid, varint, list, sets, map, udt,"
            + " tuple) VALUES ('read', 1, 'abc', 9000000000, 0xcafe, true, '2024-02-29', 12345.678, 2.5, 1.25, '10.0.0.1', 42, 7, 'it''s',"
            + " '10:15:30.123', '" + TS + "', now(), 3, " + U + ", 123456789012345678901234567890, ['a', 'b'], {1, 2}, {'x': 1},"
            + " {street: 'Main', num: 5}, (1, 'x'))");
        // These rows set only the key. Row ('read', 2) gives all-null cells, and the 'o''k' rows,
        // with the quote doubled as CQL escaping needs, test quoting in filters.
        for (String key : List.of("'read', 2", "'o''k', 1", "'o''k', 2", "'o''k', 3")) {
            execute(ds, "INSERT INTO t_all (p, c) VALUES (" + key + ")");
        }
        execute(ds, "INSERT INTO kits (id, p, ps, st, sl, ll, tl) VALUES (1, {name: 'bolt', n: 10}, {{name: 'nut', n: 3}}, {(1, 'a')}, {[1, 2]}, [[1, 2], [3]], (1, [1, 2]))");
        // A counter starts at zero, so n + 5 leaves 5, which selectReadsEveryType expects.
        execute(ds, "UPDATE t_counter SET n = n + 5 WHERE k = 1 AND t = '10:15:00'");
    }

    @AfterAll
    static void tearDown() throws Exception {
        FORMAT.setLocale(Locale.getDefault());
        // The null checks let cleanup run when setUp failed partway.
        if (ds != null) ds.close();
        if (admin != null) {
            // The keyspace is dropped through admin, the connection that created it.
            execute(admin, "DROP KEYSPACE IF EXISTS " + KS);
            admin.close();
        }
    }

    static CasSession session() {
        // Each call opens a new USER-purpose session on the default context, which the caller must
        // close.
        return (CasSession) ds.getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.USER, "Test");
    }

    static DBDValueHandler h(DBSTypedObject type) {
        return DBUtils.findValueHandler(ds, type);
    }

    static CasTable table(String name) throws Exception {
        return ds.getKeyspace(KS).getTable(MONITOR, name);
    }

    static CasTableColumn col(String name) throws Exception {
        return table("t_all").getAttribute(MONITOR, name);
    }

    /**
     * The column serves as both handler lookup and type. The tests treat a DBCException from here
     * as the handler refusing the input.
     */
    static Object convert(CasSession s, String column, Object value) throws Exception {
        return h(col(column)).getValueFromObject(s, col(column), value, false, false);
    }

    static void bind(CasSession s, CasPreparedStatement st, String column, int index, Object value) throws Exception {
        h(col(column)).bindValueObject(s, st, col(column), index, value);
    }

    /** Rows: name = value as fetched, name# = display text, name~ = native text. */
    static List<Map<String, Object>> query(String cql) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        // The resources close in reverse order, so the result set closes first and the session
        // last.
        try (CasSession s = session(); CasPreparedStatement st = s.prepareStatement(cql); CasResultSet rs = st.openResultSet()) {
            while (rs.nextRow()) {
                Map<String, Object> row = new HashMap<>();
                for (CasResultSet.Column c : rs.getAttributes()) {
                    // Each value is fetched by the column's ordinal position and then formatted
                    // twice, for UI and for NATIVE display.
                    Object value = h(c).fetchValueObject(s, rs, c, c.getOrdinalPosition());
                    row.put(c.getName(), value);
                    row.put(c.getName() + "#", h(c).getValueDisplayString(c, value, DBDDisplayFormat.UI));
                    row.put(c.getName() + "~", h(c).getValueDisplayString(c, value, DBDDisplayFormat.NATIVE));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static List<Object> get(Map<String, Object> row, String names) {
        // Names are split on single spaces and returned in the given order, and a name missing
        // from the row yields null.
        return Arrays.stream(names.split(" ")).map(row::get).toList();
    }

    @Test
    void selectReadsEveryType() throws Exception {
        Map<String, Object> r = query(READ).get(0);
        // The timestamp text is built in the system zone with a millisecond pattern, so the
        // expectation holds on any machine's time zone.
        assertEquals(List.of("9.000.000.000", "0xcafe", "12.345,678", "1,25", "it's", "10:15:30.123", U, "['a','b']", "{1,2}", "{'x':1}", "{street:'Main',num:5}", "(1,'x')",
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").format(Instant.parse(TS).atZone(ZoneId.systemDefault()))),
            get(r, "bigint# blob# decimal# float# text# time# uuid# list# sets# map# udt# tuple# timestamp#"));
        // These are the raw fetched Java types: LocalDate for date, java.util.Date for timestamp,
        // and Short and Byte for smallint and tinyint.
        assertEquals(List.of(true, LocalDate.of(2024, 2, 29), InetAddress.getByName("10.0.0.1"), 42, (short) 7, (byte) 3, Date.from(Instant.parse(TS))),
            get(r, "boolean date inet int smallint tinyint timestamp"));
        assertEquals(5L, query("SELECT n FROM t_counter WHERE k = 1").get(0).get("n"));

        // NULL cells: a list is an empty list, a map a NULL map shown as {}, the rest null or NULL values
        Map<String, Object> nulls = query("SELECT * FROM t_all WHERE p = 'read' AND c = 2").get(0);
        assertEquals(List.of("[NULL]", "[NULL]", "[NULL]", "[]", "[NULL]", "[NULL]", "{}", "[NULL]", "[NULL]"),
            get(nulls, "timestamp# uuid# inet# list# blob# sets# map# udt# tuple#"));
        assertTrue(((YcqlMapValue) nulls.get("map")).isNull());

        // A varint attribute of a user type, sets of user types, tuples and lists
        Map<String, Object> kit = query("SELECT * FROM kits WHERE id = 1").get(0);
        CasUDTValue part = (CasUDTValue) kit.get("p");
        // Attribute 1 of part is its varint field n, which is read back as BigInteger.TEN.
        assertEquals(BigInteger.TEN, part.getAttributeValue(part.getAttributes()[1]));
        // A user type value fetched from a row refuses attribute edits.
        assertThrows(DBCException.class, () -> part.setAttributeValue(part.getAttributes()[1], BigInteger.ONE));
        // Inner frozen lists print with ", " between items, while the outer collections use ",",
        // as in [[1, 2],[3]].
        assertEquals(List.of("{{name:'nut',n:3}}", "{(1,'a')}", "{[1, 2]}", "[[1, 2],[3]]"), get(kit, "ps# st# sl# ll#"));
    }

    @Test
    void boundParametersWriteEveryType() throws Exception {
        Map<String, Object> read = query(READ).get(0);
        YcqlListValue list = (YcqlListValue) read.get("list");
        // Item 0 changes from "a" to "z", so the written row must read back ["z", "b"].
        list.setItem(0, "z");
        ((YcqlSetValue) read.get("sets")).setContents(new Object[] {3, 4, 5});
        YcqlMapValue map = (YcqlMapValue) read.get("map");
        // A map item is a composite whose attribute 0 is the key and attribute 1 is the value. It
        // is edited to 9 and stored back with setItem.
        DBDComposite entry = map.getItem(0);
        entry.setAttributeValue(entry.getAttributes()[1], 9);
        map.setItem(0, entry);
        YcqlTupleValue tuple = (YcqlTupleValue) read.get("tuple");
        // The tuple's text field changes from "x" to "y", which is checked later as (1,'y').
        tuple.setAttributeValue(tuple.getAttributes()[1], "y");
        // A tuple's list field takes back the value it gave, edited
        YcqlTupleValue kitTuple = (YcqlTupleValue) query("SELECT tl FROM kits WHERE id = 1").get(0).get("tl");
        YcqlListValue ints = (YcqlListValue) kitTuple.getAttributeValue(kitTuple.getAttributes()[1]);
        ints.setItem(0, 5);
        kitTuple.setAttributeValue(kitTuple.getAttributes()[1], ints);
        assertEquals("(1,[5,2])", kitTuple.toString());
        // The copy keeps the edited collection, tuple, user type and timeuuid objects as fetched,
        // and only the columns listed below are replaced by strings.
        Map<String, Object> in = new HashMap<>(read);
        // Numbers, dates and UUIDs from their native text
        for (String name : "bigint boolean date decimal double float int smallint time timestamp tinyint uuid varint".split(" ")) {
            // Each converter is fed its own native text, so writing and reading back must give the
            // same values.
            in.put(name, read.get(name + "~"));
        }
        // A new partition key with the same c makes the insert create a second row instead of
        // overwriting the read row.
        in.put("p", "write");
        try (CasSession s = session()) {
            // The blob and inet values are converted first, because binding a raw string to inet
            // is refused, as handlerRulesAndOperators shows.
            in.put("blob", convert(s, "blob", new byte[] {1, 2}));
            in.put("inet", convert(s, "inet", "10.0.0.2"));
            var columns = table("t_all").getAttributes(MONITOR);
            String names = String.join(", ", columns.stream().map(CasTableColumn::getName).toList());
            // The column list follows the table's attribute order, and the placeholder count
            // equals the column count, for example 25 columns give 25 question marks.
            try (CasPreparedStatement st = s.prepareStatement("INSERT INTO t_all (" + names + ") VALUES (?" + ", ?".repeat(columns.size() - 1) + ")")) {
                for (int i = 0; i < columns.size(); i++) {
                    // Bind indexes start at zero and match the column order.
                    bind(s, st, columns.get(i).getName(), i, in.get(columns.get(i).getName()));
                }
                // An INSERT gives no result set, so executeStatement returns false.
                assertFalse(st.executeStatement());
            }
        }
        Map<String, Object> r = query(READ.replace("read", "write")).get(0);
        // The user type is compared by its display text, and the other columns by their fetched
        // values.
        String same = "ascii bigint boolean date decimal double float int smallint text time timestamp tinyint uuid varint timeuuid udt#";
        assertEquals(get(read, same), get(r, same));
        assertEquals(List.of("0x0102", InetAddress.getByName("10.0.0.2"), "(1,'y')"), get(r, "blob# inet tuple#"));
        // makeList, makeSet and makeMap give plain Java collections that can be compared with
        // List.of, Set.of and Map.of.
        assertEquals(List.of(List.of("z", "b"), Set.of(3, 4, 5), Map.of("x", 9)),
            List.of(((YcqlListValue) r.get("list")).makeList(), ((YcqlSetValue) r.get("sets")).makeSet(), ((YcqlMapValue) r.get("map")).makeMap()));

        // A map's copy is edited alone
        YcqlMapValue copy = (YcqlMapValue) map.cloneValue(MONITOR);
        DBDComposite copied = copy.getItem(0);
        copied.setAttributeValue(copied.getAttributes()[1], 7);
        // Editing the copy marks it modified and changes x to 7, while the original map keeps x
        // mapped to 9.
        assertEquals(List.of(true, Map.of("x", 7), Map.of("x", 9)), List.of(copy.isModified(), copy.makeMap(), map.makeMap()));

        // Null, NULL and released values and an empty string bind NULL; a NULL map and tuple take contents
        list.release();
        try (CasSession s = session();
             CasPreparedStatement st = s.prepareStatement("UPDATE t_all SET text = ?, list = ?, sets = ?, udt = ?, blob = ?, int = ?, map = ?, tuple = ? WHERE p = ? AND c = ?")) {
            // Converting null gives a NULL map, which is cloned and given the edited entry, so the
            // row then reads {'x':7}.
            YcqlMapValue nullMap = (YcqlMapValue) ((YcqlMapValue) convert(s, "map", null)).cloneValue(MONITOR);
            nullMap.setContents(new Object[] {copied});
            YcqlTupleValue nullTuple = (YcqlTupleValue) convert(s, "tuple", null);
            // Attribute 1 of the cached tuple type is its text field, so the NULL tuple is stored
            // as (NULL,'n').
            nullTuple.setAttributeValue(ds.getCachedTupleType((TupleType) col("tuple").getCasDataType()).getAttributes(MONITOR).get(1), "n");
            // Values line up with the names below: null text, the released list, NULL set and user
            // type, an empty blob buffer, "" for int, then the filled map and tuple, and the key.
            Object[] values = {null, list, convert(s, "sets", null), convert(s, "udt", null), new DBContentByteBuffer(s.getExecutionContext()), "", nullMap, nullTuple, "write", 1};
            for (int i = 0; i < values.length; i++) {
                bind(s, st, "text list sets udt blob int map tuple p c".split(" ")[i], i, values[i]);
            }
            st.executeStatement();
        }
        assertEquals(List.of("[NULL]", "[]", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "{'x':7}", "(NULL,'n')"),
            get(query(READ.replace("read", "write")).get(0), "text# list# sets# udt# blob# int# map# tuple#"));
    }

    /**
     * Conditions come as triples of attribute name, operator and value. A count that is not a
     * multiple of three fails with an index error.
     */
    static DBDDataFilter filter(String table, Object... conditions) throws Exception {
        DBDDataFilter filter = new DBDDataFilter();
        for (int i = 0; i < conditions.length; i += 3) {
            var constraint = new DBDAttributeConstraint(table(table).getAttribute(MONITOR, (String) conditions[i]));
            constraint.setOperator((DBCLogicalOperator) conditions[i + 1]);
            constraint.setValue(conditions[i + 2]);
            filter.addConstraint(constraint);
        }
        return filter;
    }

    @Test
    void tableReadsWithFilter() throws Exception {
        List<String> rows = new ArrayList<>();
        // The receiver appends "p/c" for each row, and all three readData calls add to the same
        // list.
        DBDDataReceiver receiver = new DBDDataReceiver() {
            public void fetchStart(DBCSession s, DBCResultSet rs) {}

            public void fetchRow(DBCSession s, DBCResultSet rs) throws DBCException {
                var cols = ((CasResultSet) rs).getAttributes();
                rows.add(h(cols.get(0)).fetchValueObject(s, rs, cols.get(0), 0) + "/" + h(cols.get(1)).fetchValueObject(s, rs, cols.get(1), 1));
            }
        };
        // p = 'o''k' and c > 1 match c = 2 and 3. Ordering on c descending makes the first two
        // entries o'k/3 and o'k/2.
        DBDDataFilter filter = filter("t_all", "p", EQUALS, "o'k", "c", GREATER, 1);
        filter.getConstraints().get(1).setOrderPosition(1);
        filter.getConstraints().get(1).setOrderDescending(true);
        try (CasSession s = session()) {
            assertEquals(2, table("t_all").readData(s, receiver, filter));
            // IN spans two partitions, which gives five rows in no fixed order, so they are sorted
            // before being compared.
            table("t_all").readData(s, receiver, filter("t_all", "p", IN, List.of("o'k", "read")));
            // The counter row's second column is a time. LocalTime 10:15 prints as "10:15", which
            // gives "1/10:15".
            table("t_counter").readData(s, receiver, filter("t_counter", "k", EQUALS, 1, "t", EQUALS, LocalTime.of(10, 15)));
        }
        assertEquals(List.of("o'k/3", "o'k/2"), rows.subList(0, 2));
        assertEquals(List.of("o'k/1", "o'k/2", "o'k/3", "read/1", "read/2"), rows.subList(2, 7).stream().sorted().toList());
        assertEquals(List.of("1/10:15"), rows.subList(7, rows.size()));
    }

    @Test
    void handlerRulesAndOperators() throws Exception {
        // Each handler declares its own operators, and boolean declares none.
        for (String[] c : new String[][] {{"date", "[EQUALS, GREATER, LESS, IN]"}, {"map", "[CONTAINS, CONTAINS_KEY]"}, {"boolean", "[]"}}) {
            assertEquals(c[1], Arrays.toString(h(col(c[0])).getSupportedOperators(col(c[0]))));
        }
        LocalDateTime late = LocalDateTime.of(2024, 3, 1, 23, 30);
        // lateDate is 2024-03-01 23:30 in the system zone, which is late enough to show any zone
        // shift in the date case.
        Date lateDate = Date.from(late.atZone(ZoneId.systemDefault()).toInstant());
        Class<?> refused = DBCException.class;
        try (CasSession s = session()) {
            Object[][] cases = {{"tinyint", 300, refused}, {"bigint", " ", null}, {"varint", 12L, BigInteger.valueOf(12)}, {"timestamp", "2024-03-01 23:30", lateDate},
                {"date", lateDate, late.toLocalDate()}, {"time", late, late.toLocalTime()}, {"date", "01.03.2024", refused}, {"inet", "/10.0.0.1", InetAddress.getByName("10.0.0.1")},
                {"text", new StringContent(s.getExecutionContext(), "txt"), "txt"}, {"list", List.of("a"), refused}, {"udt", "x", refused}, {"tuple", "x", refused}};
            for (Object[] c : cases) {
                Object result;
                try {
                    result = convert(s, (String) c[0], c[1]);
                } catch (DBCException e) {
                    result = refused;
                }
                // The column name serves as the failure message.
                assertEquals(c[2], result, c[0] + "");
            }
            // A reset content is the content as read
            DBContentByteBuffer blob = (DBContentByteBuffer) query(READ).get(0).get("blob");
            blob.updateContents(MONITOR, new byte[] {1});
            blob.resetContents();
            // After reset, the display shows the fetched 0xcafe again, not the written byte 1.
            assertEquals("0xcafe", blob.getDisplayString(DBDDisplayFormat.UI));
            try (CasPreparedStatement st = s.prepareStatement("UPDATE t_all SET inet = ? WHERE p = 'x' AND c = 1")) {
                // An inet is converted before binding, a string is refused
                assertThrows(DBCException.class, () -> bind(s, st, "inet", 0, "10.0.0.1"));
            }
        }
    }

    @Test
    void tracedAtContextLevelAndFailingWithServerMessage() throws Exception {
        var configuration = configuration(KS);
        // Tracing and a QUORUM default consistency are set on this connection only, so the trace
        // must show that level.
        configuration.setProviderProperty(YcqlConstants.PROP_ENABLE_QUERY_TRACE, "true");
        configuration.setProviderProperty(YcqlConstants.PROP_DEFAULT_CL, "QUORUM");
        YcqlDataSource traced = open(configuration);
        // A random UUID makes the query text unique, so its trace session can be told apart from
        // the others.
        String query = "SELECT * FROM t_all WHERE p = '" + UUID.randomUUID() + "'";
        execute(traced, query);
        traced.close();
        String level = null;
        // The loop polls up to 50 times, 200 ms apart, until the trace row carrying this query
        // appears.
        for (int attempt = 0; level == null && attempt < 50; attempt++, Thread.sleep(200)) {
            for (Row row : ds.getCQLSession().execute("SELECT parameters FROM system_traces.sessions")) {
                var parameters = row.getMap(0, String.class, String.class);
                // A matching row sets level, and other rows leave it unchanged.
                level = query.equals(parameters.get("query")) ? parameters.get("consistency_level") : level;
            }
        }
        assertEquals("QUORUM", level);
        try (CasSession s = session()) {
            // The server's syntax error reaches the exception text with the misspelled keyword.
            DBCException e = assertThrows(DBCException.class, () -> s.prepareStatement("SELEC * FROM t_all"));
            assertTrue(e.getMessage().contains("SELEC"));
            // Executing without binding the two placeholders fails with a message naming unset
            // values.
            e = assertThrows(DBCException.class, s.prepareStatement("INSERT INTO t_all (p, c) VALUES (?, ?)")::executeStatement);
            assertTrue(e.getMessage().contains("unset"));
        }
    }
}
