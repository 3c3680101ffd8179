/*
 * Shared constants for the data layer: count limits, field lengths, the database file name and
 * version read by DatabaseHelper, device registration modes, stream types, the default device
 * port, and numeric error codes. The class holds only static values and no behaviour.
 */
package com.elvoro.ClearVisionHD.database;

public class HKDBDec
{
    public static final int MAX_DEVICE_NUM = 16;
    public static final int MAX_GROUP_NUM = 32;
    public static final int MAX_CHANNEL_NUM = 64;
    public static final int MAX_BOOKMARK_NUM = 16;
    public static final int MAX_BOOKMARK_CHANNEL_NUM = 4;
    public static final int MAX_USER_NUM = 4;

    public static final int DEVICE_NAME_LEN = 32;
    public static final int DEVICE_USERNAME_LEN = 32;
    public static final int DEVICE_PASSWORD_LEN = 32;
    public static final int DEVICE_ADDR_LEN = 128;
    public static final int IAP_NAME_LEN = 64;
    public static final int CHANNEL_NAME_LEN = 16;

    public static final int USERNAME_LEN = 32;
    public static final int PASSWORD_LEN = 32;
    public static final int MAX_PATH = 128;
    public static final int BOOKMARK_NAME_LEN  = 64;   // 书签名称长度

    //database
    public static final String DATABASE_NAME = "database.hik";
    /**
     * Passed to SQLiteOpenHelper through DatabaseHelper. Raising it calls onUpgrade on existing
     * installs, and onUpgrade only logs.
     */
    public static final int DATABASE_VERSION = 2;
    //reg mode
    public static final int REG_TYPE_IP = 0;
    /**
     * Two sets of registration values overlap: REG_TYPE_IP and IP_MODE are both 0, and
     * REG_TYPE_DOMAIN and DOMAIN_MODE are both 1. IPSERVER_MODE, at 2, exists only in the second
     * set.
     */
    public static final int REG_TYPE_DOMAIN = 1;
    public static final int IP_MODE = 0;
    public static final int DOMAIN_MODE = 1;
    public static final int IPSERVER_MODE = 2;

    //stream type
    public static final int STREAM_TYPE_MAIN = 1;
    /**
     * Main and sub stream numbering starts at 1, so a value of 0 matches neither type.
     */
    public static final int STREAM_TYPE_SUB = 2;

    public static final int DEVICE_DEFAULT_PORT = 8000;

    //error info
    public static final int OPEN_DATABASE_ERROR = 1;
    /**
     * Numbered 0, below OPEN_DATABASE_ERROR, which is 1.
     */
    public static final int DB_NOT_CONNECTED = 0;
    public static final int CREATE_TABLE_ERROR = 2;
    public static final int CREATE_TRIGGER_ERROR = 3;
    public static final int CHECK_USER_ERROR = 4;

    public static final int INPUT_PARAM_ERROR = 5;          //参数非法
    public static final int NULL_ERROR = 6;                 //操作数据为空
    public static final int RECORD_EXIST = 7;               //记录存在
    public static final int RECORD_NOEXIST = 8;             //记录不存在
    public static final int INSERT_ERROR = 9;               //插入失败
    public static final int DELETE_ERROR = 10;              //删除失败
    public static final int UPDATE_ERROR = 11;              //修改失败
    public static final int SEARCH_ERROR = 12;              //查找错误
    public static final int EXCEED_MAX_DEVICE_ERROR = 13;   //超过最大设备个数
    public static final int EXCEED_MAX_GROUP_ERROR = 14;    //超过最大分组个数
    public static final int EXCEED_MAX_USER_ERROR = 15;     //超过最大用户个数
    public static final int EXCEED_MAX_BOOKMARK_ERROR = 16;
    public static final int EXCEPUTION = 17;                //未知异常
    /**
     * The numbering jumps from 17 to 20, so 18 and 19 are not error codes here.
     */
    public static final int BEGIN_TRANSACTION_ERROR = 20;
    public static final int COMMIT_TRANSACTION_ERROR = 21;
}
