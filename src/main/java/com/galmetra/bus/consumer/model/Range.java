/*
 * Holds a labelled value with optional lower and upper bounds as boxed Doubles, so an unset bound
 * is null rather than 0; there is no constructor logic, and values come only through the setters.
 */
package com.galmetra.bus.consumer.model;

public class Range  {
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    private String label;
    private String value;

    private Double minValue;
    private Double maxValue;


}
