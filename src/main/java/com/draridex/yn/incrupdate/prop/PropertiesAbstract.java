/*
 * Base for property readers: each lookup fetches the properties file named at construction through
 * PropertiesUtil and returns the value for the key, with both getters behaving identically.
 */
package com.draridex.yn.incrupdate.prop;

public abstract class PropertiesAbstract {
    private String propsFileName = null;

    public PropertiesAbstract (String propsFiles) {
        this.propsFileName = propsFiles;
    }
    public String getValue(String code){
        return (String) PropertiesUtil.getProperties(propsFileName).get(code);
    }

    public String getValueByKey(String key){
        return (String) PropertiesUtil.getProperties(propsFileName).get(key);
    }

}
