/*
 * Base class for the database tests. It starts an H2 TCP server, opens the main and auxiliar
 * databases in Oracle mode and runs the schema script on each. Because the connections are static,
 * the server is started only by the first test class that runs in the JVM, and later classes reuse
 * it. The helpers bind values in order to parameterised statements; text and bytes read only from
 * the main database.
 */
package com.torravio;

import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Serves the H2 stand-in on the port the settings name, in a new folder, once for all tests, and
 * empties its tables before each test.
 */
public abstract class StandInDatabase {

    /**
     * The same far-future FHASTA that UploadFiles writes, marking a row as current; the tests use
     * PAST for rows that are no longer current.
     */
    protected static final Timestamp EXPIRE = Timestamp.valueOf("2999-12-31 00:00:00");
    protected static final Timestamp PAST = Timestamp.valueOf("2020-01-01 00:00:00");
    /**
     * Only these tables are emptied between tests, in both databases, so a table left off this
     * list keeps rows from earlier tests.
     */
    private static final String[] TABLES = { "TFORMATOCOMANDOS", "TFORMATOXML", "TFORMATOREPORTEJASPER",
            "TLOGMENSAJES", "TLOGMENSAJESXML", "TREGLASBPMDEFINICION" };

    protected static Connection main;
    protected static Connection auxiliar;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void serveStandIn() throws Exception {
        // The static connections outlive a test class, so a later @BeforeClass returns here
        // instead of starting a second server on a port that is already bound.
        if (main != null)
            return;
        // With -ifNotExists, a database named in a remote URL is created on its first connect; H2
        // refuses this by default.
        Server.createTcpServer("-tcpPort", "9092", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("stand-in").toString()).start();
        main = connect("main");
        auxiliar = connect("auxiliar");
    }

    private static Connection connect(String database) throws Exception {
        final Connection connection = DriverManager.getConnection(
                "jdbc:h2:tcp://localhost:9092/" + database + ";MODE=Oracle", "sa", "");
        // Both databases get the same schema; the script path is resolved against the working
        // directory.
        RunScript.execute(connection, new FileReader("stubs/db/schema.sql"));
        return connection;
    }

    @Before
    public void emptyTables() throws SQLException {
        for (final String table : TABLES) {
            execute(main, "DELETE FROM " + table);
            execute(auxiliar, "DELETE FROM " + table);
        }
    }

    protected static void execute(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, values)) {
            statement.executeUpdate();
        }
    }

    /** The first column of the first row as text, or null when there is no row. */
    protected static String text(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(main, sql, values); ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The first column of the first row as bytes, or null when there is no row. */
    protected static byte[] bytes(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(main, sql, values); ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        final PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters are numbered from 1, hence i + 1. Values bind in the order given, so
        // they must follow the order of the ? placeholders.
        for (int i = 0; i < values.length; i++)
            statement.setObject(i + 1, values[i]);
        return statement;
    }
}
