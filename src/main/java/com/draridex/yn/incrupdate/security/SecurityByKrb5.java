/*
 * Logs in to Hadoop with Kerberos, taking the file names and principal from
 * hadoop-security.properties through SecurityProps. It builds paths to the JAAS, krb5 and keytab
 * files under one configuration directory and exports the first two as JVM system properties. It
 * then writes the Kerberos settings into the Hadoop Configuration and logs in through the HBase
 * User API. The login result is only logged; the caller gets no return value and no exception for
 * a failed login.
 */
package com.draridex.yn.incrupdate.security;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.directory.shared.kerberos.exceptions.KerberosException;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityByKrb5 {
    private Logger logger = LoggerFactory.getLogger(SecurityByKrb5.class);
    /**
     * Lazily created shared instance; the object holds no state besides its logger.
     */
    private static SecurityByKrb5 instance = null;

    public static SecurityByKrb5 getInstance() {
        if (null == instance) {
            instance = new SecurityByKrb5();
        }
        return instance;
    }

    /**
     *
     *  根据 hadoop-security.properties 中配置的相关配置，使用KRB5 进行安全认证
     *
     * @param conf  hadoop Configuration（核心配置）
     * @throws IOException
     * @throws KerberosException
     */
    public void securityKrb5(Configuration conf) throws IOException, KerberosException {
        SecurityProps securityProps = SecurityProps.getInstance();
        // With base_conf set to krb and jaas_file set to jaas.conf, the JAAS path becomes
        // CONFIG_PATH followed by krb, the platform separator, then jaas.conf.
        String baseConf = PropertiesUtil.CONFIG_PATH + securityProps.BASE_CONF + File.separator;
        //认证文件路径
        String jaasfilepath = baseConf + securityProps.JAAS_FILE;
        //Krb5文件路径
        String krbfilepath = baseConf + securityProps.KRB5_FILE;
        //keyTab 文件路径
        String keytabpath = baseConf + securityProps.KEYTAB_FILE;

        // The JVM reads these properties when Kerberos login starts, so they must be set before
        // login runs.
        System.setProperty("java.security.auth.login.config", jaasfilepath);
        System.setProperty("java.security.krb5.conf", krbfilepath);

        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("hadoop.security.authorization", "true");
        //HBASE_KEYTAB
        conf.set("username.client.keytab.file", keytabpath);
        //HBASE_PRINCIPAL
        conf.set("username.client.kerberos.principal", securityProps.PRINCIPAL);

        // The conf keys set above are what login reads; the call must come after them.
        boolean loginSuccess = login(conf, baseConf);
        logger.info(loginSuccess ? "Krb5 Login success":"Krb5 Login failure");
    }

    private boolean login(Configuration conf, String baseConf){
        boolean flag = false;
        logger.debug("Krb5 认证配置路径 {["+baseConf+"]}");
        // Must run before the keytab check and the login, so UserGroupInformation sees kerberos as
        // the authentication method.
        UserGroupInformation.setConfiguration(conf);
        try {
            //已经通过keytab认证则直接返回
            if (UserGroupInformation.isLoginKeytabBased()){
                logger.warn("已经认证不用重复认证");
                return true;
            }
            // User.login is given the names of the conf keys, not their values, so these strings
            // must match the keys set in securityKrb5. The local canonical host name is used where
            // the principal contains the _HOST placeholder.
            User.login(conf, "username.client.keytab.file", "username.client.kerberos.principal", InetAddress.getLocalHost().getCanonicalHostName());
            logger.info("UserGroupInformation.isLoginKeytabBased {}", UserGroupInformation.isLoginKeytabBased());
            logger.info("Krb5 Security login [{}]", UserGroupInformation.isLoginKeytabBased() ? "success" : "failed");
            logger.info("Login user is [{}]",User.getCurrent().getName());
            // Set whenever login returns without an IOException, whatever the keytab check logged
            // just above reports.
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
