package com.ixtetix.flashloanzhdk.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of the dynamic form. The first group holds the amount and the term; the others one
 * row per field. FieldsBean is a HashMap key of the form screen, so it keeps identity equality.
 */
public class DynamicFormBean {
    private List<FieldsBean> fields;

    public List<FieldsBean> getFields() {
        return fields;
    }

    /** One field: type 1 integer, 2 decimal, 3 single choice, 4 date, 5 city, 6 image, 7 ID card, 8 combined address. */
    public static class FieldsBean implements Serializable {
        private String key;
        private String name;
        private String type;
        private ArrayList<SelectorOption> options;
        private String min;
        private String max;
        private String scale;
        private String unit;
        private String defaultValue;
        private String emptymsg;
        private List<FieldsBean> subset;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public ArrayList<SelectorOption> getOptions() {
            return options;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public String getScale() {
            return scale;
        }

        public String getUnit() {
            return unit;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getEmptymsg() {
            return emptymsg;
        }

        public List<FieldsBean> getSubset() {
            return subset;
        }

        public void setSubset(List<FieldsBean> subset) {
            this.subset = subset;
        }

        /** A choice: name shown, value stored. */
        public static class SelectorOption implements Serializable {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
