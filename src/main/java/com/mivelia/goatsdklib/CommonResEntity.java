/*
 * Reply payload serialized to JSON for Unity; funcName says which request it answers.
 */
package com.mivelia.goatsdklib;

public class CommonResEntity {
    public  int code;
    public int isDebug;
    public String funcName;//要调用unity的方法名称
    public String userInfo;//User对象的信息
    public String msg;
    public boolean isSuccess;
}
