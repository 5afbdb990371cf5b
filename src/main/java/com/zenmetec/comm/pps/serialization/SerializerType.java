package com.zenmetec.comm.pps.serialization;

/**
 * @文件名称: SerializerType.java
 * @类路径: com.zenmetec.comm.pps.serialization
 * @描述: 序列化算法枚举
 * 
 */
public enum SerializerType {

    KRYO_BINARY;

    /**
     * 按名称取序列化算法,忽略大小写
     * @param name 序列化算法
     * @return 序列化算法枚举,未知名称返回null
     */
    public static SerializerType fromString(String name) {
        for (SerializerType type : SerializerType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
