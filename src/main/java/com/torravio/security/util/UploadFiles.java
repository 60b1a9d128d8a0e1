package com.torravio.security.util;

import com.TorraVio.xml.Formas.Formulario;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.util.Debug;
import com.torravio.webpages.WebPage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.LobHelper;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.objectweb.asm.ClassReader;

/**
 * Stores an uploaded file as the current row (FHASTA = 2999-12-31) of the table its downloader
 * reads, so that the downloader gives the same content back.
 */
public class UploadFiles {

    /**
     * End date of the current row; only rows with this FHASTA are updated, and inserts set it.
     */
    private static final Timestamp EXPIRE = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final String UPDATE_CLASS = "UPDATE TFORMATOCOMANDOS SET CLASE=:content "
            + "WHERE COMANDO=:command AND FHASTA=:fhasta";
    private static final String UPDATE_FORM = "UPDATE TFORMATOXML SET FORMATOXML=:content "
            + "WHERE CSUBSISTEMA=:subsystem AND CTRANSACCION=:transaction AND TIPOFORMATO=:formatType AND FHASTA=:fhasta";
    /**
     * Runs only after UPDATE_FORM changed no row, so each key keeps a single current row.
     */
    private static final String INSERT_FORM = "INSERT INTO TFORMATOXML "
            + "(CSUBSISTEMA, CTRANSACCION, TIPOFORMATO, FHASTA, FDESDE, FORMATOXML) "
            + "VALUES (:subsystem, :transaction, :formatType, :fhasta, :fdesde, :content)";
    /** The content column is FORMATOREPORTE or FUENTEREPORTE; on insert the other one is empty. */
    private static final String UPDATE_REPORT = "UPDATE TFORMATOREPORTEJASPER SET %s=:content "
            + "WHERE CFORMATOREPORTE=:report AND CPERSONA_COMPANIA=:cia AND CIDIOMA=:cidioma AND FHASTA=:fhasta";
    /**
     * The two %s take the content column, then the other column, which gets :empty.
     */
    private static final String INSERT_REPORT = "INSERT INTO TFORMATOREPORTEJASPER "
            + "(CFORMATOREPORTE, CPERSONA_COMPANIA, CIDIOMA, FHASTA, FDESDE, %s, %s) "
            + "VALUES (:report, :cia, :cidioma, :fhasta, :fdesde, :content, :empty)";

    private Integer company;
    private String nombre;
    private String language;
    private int retries;
    /**
     * Files whose upload threw, in order of failure; retryRejectedFiles drains it.
     */
    private final List<Rejected> rejected = new LinkedList<>();

    /**
     * A failed upload's bytes, extension and the name set at that moment.
     */
    private static class Rejected {
        private final byte[] content;
        private final String tipo;
        private final String nombre;

        private Rejected(byte[] content, String tipo, String nombre) {
            this.content = content;
            this.tipo = tipo;
            this.nombre = nombre;
        }
    }

    public void initParameters(Detail detail) {
        this.company = detail.getCompany();
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Stores the file; one that fails is kept for retryRejectedFiles before the failure is thrown.
     */
    public void executeUpload(byte[] bytes, String tipo) throws Exception {
        try {
            upload(bytes, tipo, nombre);
        } catch (Exception e) {
            // Keeps the name set now, since nombre may change before the retry.
            rejected.add(new Rejected(bytes, tipo, nombre));
            throw e;
        }
    }

    /**
     * Tries each rejected file again, up to the retries set; those that store are dropped and the
     * rest reported.
     */
    public void retryRejectedFiles() {
        // With retries at zero or below, every rejected file goes straight to the report.
        for (int i = 0; i < retries && !rejected.isEmpty(); i++) {
            for (final Iterator<Rejected> it = rejected.iterator(); it.hasNext();) {
                final Rejected file = it.next();
                try {
                    upload(file.content, file.tipo, file.nombre);
                    it.remove();
                } catch (Exception e) {
                    Debug.debug("Reintento fallido de " + file.nombre + "." + file.tipo + ": " + e.getMessage());
                }
            }
        }
        for (final Rejected file : rejected)
            Debug.error("No se pudo subir " + file.nombre + "." + file.tipo);
    }

    private void upload(byte[] bytes, String tipo, String name) throws Exception {
        final LobHelper lobs = Helper.getSession().getLobHelper();
        if ("class".equals(tipo)) {
            // The command is the class's own name; its type can't be known from the file, so
            // only a command that already has a current row is updated.
            final String command = new ClassReader(bytes).getClassName().replace('/', '.');
            if (bind(UPDATE_CLASS, lobs.createBlob(bytes), Map.of("command", command)).executeUpdate() == 0)
                throw new Exception("No existe un comando vigente para la clase " + command);
        } else if ("wpx".equals(tipo) || "xml".equals(tipo)) {
            // The name is subsystem + transaction, as FormDownloader names the files.
            final boolean webPage = "wpx".equals(tipo);
            // UTF-8 for web pages and ISO-8859-1 for XML forms, the charsets the form tests write
            // and check.
            final String form = new String(bytes, webPage ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            // The name 0105 gives subsystem 01 and transaction 05; a name shorter than two
            // characters throws.
            store(UPDATE_FORM, INSERT_FORM, lobs.createClob(form), null,
                    Map.of("subsystem", name.substring(0, 2), "transaction", name.substring(2),
                            "formatType", (webPage ? WebPage.class : Formulario.class).getName()));
        } else if ("jasper".equals(tipo) || "jrxml".equals(tipo)) {
            // H2's Oracle mode, like Oracle, turns '' into NULL, so the other column gets an empty
            // lob: ReportDownloader reads both.
            final boolean compiled = "jasper".equals(tipo);
            // columns[0] gets the file and columns[1] the empty lob; a .jrxml fills FUENTEREPORTE
            // and empties FORMATOREPORTE.
            final String[] columns = compiled ? new String[] { "FORMATOREPORTE", "FUENTEREPORTE" }
                    : new String[] { "FUENTEREPORTE", "FORMATOREPORTE" };
            // A .jasper is stored as a blob of its bytes, a .jrxml as a clob decoded with the
            // platform charset.
            store(String.format(UPDATE_REPORT, columns[0]), String.format(INSERT_REPORT, (Object[]) columns),
                    compiled ? lobs.createBlob(bytes) : lobs.createClob(new String(bytes, Charset.defaultCharset())),
                    compiled ? lobs.createClob("") : lobs.createBlob(new byte[0]),
                    Map.of("report", name, "cia", company, "cidioma", language));
        } else {
            // Any other extension fails, and executeUpload keeps it for retry like any other
            // failure.
            throw new Exception("Tipo de archivo no soportado: " + tipo);
        }
    }

    /**
     * Replaces the content of the current row, or inserts one from now on when there is none.
     */
    private void store(String update, String insert, Object content, Object empty, Map<String, Object> keys) {
        // An update that matched a row leaves its FDESDE as it was; only an insert sets one.
        if (bind(update, content, keys).executeUpdate() == 0) {
            final SQLQuery query = bind(insert, content, keys);
            query.setParameter("fdesde", new Timestamp(System.currentTimeMillis()));
            // Forms pass null, and their insert has no :empty parameter.
            if (empty != null)
                query.setParameter("empty", empty, lobType(empty));
            query.executeUpdate();
        }
    }

    private static SQLQuery bind(String sql, Object content, Map<String, Object> keys) {
        final SQLQuery query = Helper.createSQLQuery(sql);
        query.setParameter("fhasta", EXPIRE);
        // Every statement binds :fhasta and :content, so both must appear in each SQL.
        query.setParameter("content", content, lobType(content));
        for (final Map.Entry<String, Object> key : keys.entrySet())
            query.setParameter(key.getKey(), key.getValue());
        return query;
    }

    /** Lob proxies carry no type Hibernate can find by itself. */
    private static Type lobType(Object lob) {
        return lob instanceof Blob ? StandardBasicTypes.BLOB : StandardBasicTypes.CLOB;
    }
}
