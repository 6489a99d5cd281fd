/*
 * Gives the JSON keys of messages sent to Unity and the name of the object that receives them.
 */
package com.selmenix.sdklibrary;

/**
 * 发给 Unity 的 JSON 消息的键名，以及接收消息的 Unity 对象名。
 */
public class Constants {
    public static final String MethodKey = "Method";
    public static final String ResultKey = "Result";
    public static final String ContentKey = "Content";
    public static final String ExceptionKey = "Exception";
    // Unity 场景中接收 OnSDKMessage 的 GameObject 名
    public static final String MsgResiverName = "SDKMessageReceiver";
}
