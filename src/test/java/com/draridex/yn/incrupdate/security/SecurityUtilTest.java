/*
 * Starts an in-process MiniKdc and creates a principal incr/<canonical local host> with its
 * keytab. It copies krb5.conf, writes a JAAS Client section into conf/krb and turns Kerberos on in
 * hadoop-security.properties. The test then expects SecurityUtil.security to set the Configuration
 * to kerberos and log in from that keytab as that principal.
 */
package com.draridex.yn.incrupdate.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.minikdc.MiniKdc;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;

public class SecurityUtilTest {

    private static MiniKdc kdc;
    private static String principal;

    @BeforeClass
    public static void setUp() throws Exception {
        File root = TestEnv.setUp("security");
        kdc = new MiniKdc(MiniKdc.createConf(), new File(root, "kdc"));
        kdc.start();
        File krb = new File(root, "conf/krb");
        krb.mkdirs();
        // The canonical host name is used so that it matches what the _HOST placeholder set below
        // must resolve to.
        String host = InetAddress.getLocalHost().getCanonicalHostName();
        kdc.createPrincipal(new File(krb, "incr.keytab"), "incr/" + host);
        principal = "incr/" + host + "@" + kdc.getRealm();
        Files.copy(kdc.getKrb5conf().toPath(), new File(krb, "krb5.conf").toPath());
        Files.write(new File(krb, "jaas.conf").toPath(), ("Client {\n com.sun.security.auth.module.Krb5LoginModule required\n"
                + " useKeyTab=true keyTab=\"" + new File(krb, "incr.keytab") + "\" principal=\"" + principal + "\";\n};\n").getBytes());
        TestEnv.setProperty("hadoop-security.properties", "is_krb5", "true");
        // The principal is stored with _HOST, so the login checked below as incr/<canonical host>
        // requires it to be replaced by this machine's canonical host name.
        TestEnv.setProperty("hadoop-security.properties", "principal", "incr/_HOST@" + kdc.getRealm());
    }

    /**
     * Stopping the KDC after all tests frees its port and threads.
     */
    @AfterClass
    public static void tearDown() {
        kdc.stop();
    }

    @Test
    public void logsInFromTheKeytabWhenKrb5IsOn() throws Exception {
        Configuration conf = new Configuration();
        SecurityUtil.security(conf);

        assertEquals("kerberos", conf.get("hadoop.security.authentication"));
        assertTrue(UserGroupInformation.isLoginKeytabBased());
        assertEquals(principal, UserGroupInformation.getLoginUser().getUserName());
    }
}
