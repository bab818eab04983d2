/*
 * Entry point for cluster authentication, choosing the method from flags in
 * hadoop-security.properties. Kerberos runs first when its flag is true, then TBDS when its flag
 * is true. Both can run on the same Configuration, and neither runs when both flags are false.
 */
package com.draridex.yn.incrupdate.security;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

import org.apache.directory.shared.kerberos.exceptions.KerberosException;
import org.apache.hadoop.conf.Configuration;

public class SecurityUtil {

    /**
     * Loaded once at class initialization; the TBDS credentials below come from this object rather
     * than from SecurityProps.
     */
    public static Properties properties = PropertiesUtil.getProperties("hadoop-security.properties");

    public static void security(Configuration conf) throws IOException, KerberosException {
        SecurityProps securityProps = SecurityProps.getInstance();
        if (securityProps.IS_KRB5){
            SecurityByKrb5.getInstance().securityKrb5(conf);
        }

        if (securityProps.IS_TBDS){
            String tbds_secureid = properties.getProperty("tbds_secureid");
            String tbds_username = properties.getProperty("tbds_username");
            String tbds_securekey = properties.getProperty("tbds_securekey");
            SecurityByTbds.security(conf, tbds_secureid, tbds_username, tbds_securekey);
        }
    }
}
