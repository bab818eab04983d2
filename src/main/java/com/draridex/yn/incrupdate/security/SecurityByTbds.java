/*
 * Logs in to Hadoop with the "tbds" authentication method using a secure id, user name and secure
 * key. The credentials are written into the Configuration, which is then applied to
 * UserGroupInformation before login. An IOException from login is logged, and false is returned
 * instead of the exception being thrown.
 */
package com.draridex.yn.incrupdate.security;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityByTbds {
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityByTbds.class);

    /**
     * <p>TBDS 基于密钥鉴权的安全认证登录</p>
     * @param conf
     */
    public static boolean security(Configuration conf, String secureid, String username, String securekey)  {
        conf.set("hadoop.security.authentication", "tbds");
        // 第一个参数是secureId密钥，见TBDS平台用户密钥管理界面
        conf.set("hadoop_security_authentication_tbds_secureid", secureid);
        // 第二个参数是用户名，见TBDS平台用户密钥管理界面
        conf.set("hadoop_security_authentication_tbds_username", username);
        // 第三个参数是密钥，见TBDS平台用户密钥管理界面
        conf.set("hadoop_security_authentication_tbds_securekey", securekey);
        // Must follow the conf.set calls so the login below uses the tbds method and these
        // credentials.
        UserGroupInformation.setConfiguration(conf);
        try {
            // A null subject makes UserGroupInformation build the login user itself from the
            // configured authentication method.
            UserGroupInformation.loginUserFromSubject(null);
            LOGGER.info("基于TDBS的安全认证登录成功");
            return true;
        } catch (IOException e) {
            LOGGER.error("基于TDBS的安全认证登录异常:{}",e);
            return false;
        }
    }
}
