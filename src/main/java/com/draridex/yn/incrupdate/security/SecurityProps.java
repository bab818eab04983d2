/*
 * Loads the security settings from hadoop-security.properties into public fields when an object is
 * constructed. Each getInstance call builds a new object, so every field is read again through
 * PropertiesUtil. Field initializers run after super(propsFiles), so the file name is already set
 * when they call getValue.
 */
package com.draridex.yn.incrupdate.security;

import com.draridex.yn.incrupdate.prop.PropertiesAbstract;

public class SecurityProps extends PropertiesAbstract {
    private static final String propsFiles = "hadoop-security.properties";

    public static SecurityProps getInstance(){
        return new SecurityProps();
    }

    private SecurityProps() {
        super(propsFiles);
    }

    /**
     * 是否开启KRB5认证
     */
    public boolean IS_KRB5 = this.getValue("is_krb5").equalsIgnoreCase("true");

    /**
     * 是否开启TBDS认证
     */
    public boolean IS_TBDS = this.getValue("is_hbds").equalsIgnoreCase("true");

    /**
     * KRB5 认证账户
     */
    public String PRINCIPAL = this.getValue("principal");

    /**
     * KRB5 认证配置文件目录
     */
    public String BASE_CONF = this.getValue("base_conf");

    /**
     * JAAS 配置文件名
     */
    public String JAAS_FILE = this.getValue("jaas_file");

    /**
     * KRB5 配置文件名
     */
    public String KRB5_FILE = this.getValue("krb5_file");

    /**
     * keytab 文件名
     */
    public String KEYTAB_FILE = this.getValue("keytab_file");

    @Override
    public String getValue(String code) {
        return super.getValue(code);
    }

    /**
     * Prints the configured base_conf directory so the properties file can be checked by hand.
     */
    public static void main(String[] args) {
        SecurityProps securityProps = new SecurityProps();
        System.out.println(securityProps.BASE_CONF);
    }

}
