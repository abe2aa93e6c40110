package com.obdanix.pojo;

/**
 * A key with a count, e.g. a pedido situation and how many orders are in it.
 */
public class ObjectValue {

    private String key;
    /**
     * This is boxed, so a count never set is null, not 0.
     */
    private Integer value;

    public ObjectValue() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
