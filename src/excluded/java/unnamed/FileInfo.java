/*
 * Holds one row of the "file" table as six string columns. It is filled either through Builder,
 * which defaults status to "copy", or field by field after the no-argument constructor. Static
 * helpers put chosen column names and values into a map and pass it to QueryBuilder.toQueryString,
 * which forms query strings for lookups by those columns.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

@DbTable(name = "file")
public class FileInfo {
    @DbColumn(name = "fname", type = 6)
    public String fname;
    /**
     * The md5 field maps to the column named "md", not "md5".
     */
    @DbColumn(name = "md", type = 6)
    public String md5;
    @DbColumn(name = "sname", type = 6)
    public String sname;
    @DbColumn(name = "version", type = 6)
    public String version;
    @DbColumn(name = "dversion", type = 6)
    public String dversion;
    @DbColumn(name = "status", type = 6)
    public String status;

    /**
     * Copies each builder field at this moment, so later changes to the builder, such as another
     * withStatus call, do not reach this object.
     */
    public FileInfo(Builder builder) {
        this.fname = Builder.getFname(builder);
        this.md5 = Builder.getMd5(builder);
        this.sname = Builder.getSname(builder);
        this.version = Builder.getVersion(builder);
        this.dversion = Builder.getDversion(builder);
        this.status = Builder.getStatus(builder);
    }

    public static String buildSnameQuery(String sname) {
        // A HashMap keeps no insertion order, so the order of the put calls does not set the order
        // of the keys handed on.
        Map<String, String> params = new HashMap<>();
        params.put("sname", sname);
        return QueryBuilder.toQueryString(params);
    }

    public static String buildSnameDversionQuery(String sname, String dversion) {
        Map<String, String> params = new HashMap<>();
        params.put("sname", sname);
        params.put("dversion", dversion);
        return QueryBuilder.toQueryString(params);
    }

    /**
     * Matches on four columns; md5 and status are not part of this query. The parameter order
     * differs from the put order, which the map ignores.
     */
    public static String buildFullQuery(String fname, String sname, String version, String dversion) {
        Map<String, String> params = new HashMap<>();
        params.put("fname", fname);
        params.put("sname", sname);
        params.put("dversion", dversion);
        params.put("version", version);
        return QueryBuilder.toQueryString(params);
    }

    public static String buildFnameQuery(String fname) {
        Map<String, String> params = new HashMap<>();
        params.put("fname", fname);
        return QueryBuilder.toQueryString(params);
    }

    /**
     * Example: sname "a" and status "copy" put two entries, sname=a and status=copy, into the map.
     */
    public static String buildSnameStatusQuery(String sname,String status) {
        Map<String, String> params = new HashMap<>();
        params.put("sname", sname);
        params.put("status",status);
        return QueryBuilder.toQueryString(params);
    }


    /**
     * Leaves every field null; unlike Builder, this constructor gives status no "copy" default.
     */
    public FileInfo() {
    }

    public final String getFname() {
        return this.fname;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getSname() {
        return this.sname;
    }

    /**
     * The only setter; the other columns change only through their public fields.
     */
    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getDversion() {
        return this.dversion;
    }

    public final String getStatus() {
        return this.status;
    }

    public static final class Builder {
        public String fname;
        public String md5;
        public String sname;
        /**
         * The default that build uses when withStatus has not been called.
         */
        public String status = "copy";
        public String version;
        public String dversion;

        /**
         * status is not a constructor argument here; it starts as "copy".
         */
        public Builder(String fname, String md5, String sname, String version,String dversion) {
            this.fname = fname;
            this.md5 = md5;
            this.sname = sname;
            this.version = version;
            this.dversion = dversion;
        }

        /**
         * These static accessors read the builder's fields for the FileInfo constructor.
         */
        public static String getFname(Builder builder) {
            return builder.fname;
        }

        public static String getMd5(Builder builder) {
            return builder.md5;
        }

        public static String getSname(Builder builder) {
            return builder.sname;
        }

        public static String getVersion(Builder builder) {
            return builder.version;
        }

        public static String getDversion(Builder builder) {
            return builder.dversion;
        }

        public static String getStatus(Builder builder) {
            return builder.status;
        }

        /**
         * Returns this builder so that calls chain, as in new Builder(...).withStatus(s).build().
         */
        public final Builder withStatus(String status) {
            this.status = status;
            return this;
        }


        public final FileInfo build() {
            return new FileInfo(this);
        }
    }


}
