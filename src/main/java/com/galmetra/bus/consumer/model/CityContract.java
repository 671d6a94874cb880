/*
 * Names the city table and its columns as string constants with no behaviour of their own.
 * CityColumns implements BaseColumns, so it also inherits the standard _ID and _COUNT column
 * names. Both classes have private constructors and are never instantiated.
 */
package com.galmetra.bus.consumer.model;

import android.provider.BaseColumns;

/**
 * 城市列表数据.
 */
public final class CityContract {
    private CityContract() {}

    public static final class CityColumns implements BaseColumns {
        private CityColumns() {}
        /**
         * Table name used where the city table is created or queried; the column-name constants
         * below belong to this table.
         */
        public static final String TABLE_NAME = "table_city";
        public static final String SHORT_CODE = "4FB";
        public static final String SHORT_CODE_ALT = "4FA";

        /* 城市编号 */
        public static final String REGION_ID = "region_id";
        /* 父城市编号 */
        public static final String PARENT_REGION_ID = "parent_region_id";
        /* 城市类型 */
        public static final String REGION_TYPE = "region_type";
        /* 城市名 */
        public static final String REGION_NAME = "region_name";
        /* 城市名拼音 */
        public static final String REGION_SPELL = "region_spell";
        /* 城市名首字母 */
        public static final String REGION_FIRST_SPELL = "region_first_spell";
        /* 城市人气指数 */
        public static final String POPULAR_INDEX = "popular_index";
        /* 最近使用时间 */
        public static final String RECENT_TIME = "recent_time";
        /* 城市定位的地址名 */
        public static final String LOCATION = "location";
        /* 百度的城市编号 */
        public static final String BD_CITYCODE = "bd_citycode";
    }
}
