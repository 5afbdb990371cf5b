package com.zenmetec.comm.pps.serialization;

import com.zenmetec.comm.pps.serialization.binary.KryoSerializer;

import java.io.Serializable;

/**
 * @文件名称: SerializerExecutor.java
 * @类路径: com.zenmetec.comm.pps.serialization
 * @描述: 序列化执行类
 * 
 */
public class SerializerExecutor {

    /**
     * 序列化对象成字节数组
     * @param object 序列化实例对象
     * @param serializerType 序列化算法枚举
     * @return 字节数组
     */
    public static byte[] serialize(Serializable object, SerializerType serializerType) {

        byte[] bytes = null;

        if (serializerType == SerializerType.KRYO_BINARY) {
            bytes = KryoSerializer.serialize(object);
        }

        return bytes;
    }

    /**
     * 序列化对象成字节数组
     * @param object 序列化实例对象
     * @param serializerTypeStr 序列化算法
     * @return 字节数组
     */
    public static byte[] serialize(Serializable object, String serializerTypeStr) {

        SerializerType serializerType = SerializerType.fromString(serializerTypeStr);

        return serialize(object, serializerType);

    }

    /**
     * 反序列化字节数组成对象
     * @param bytes 字节数组
     * @param serializerTypeStr 序列化算法
     * @return 反序列化对象
     */
    public static <T> T deserialize(byte[] bytes, String serializerTypeStr) {

        SerializerType serializerType = SerializerType.fromString(serializerTypeStr);

        return deserialize(bytes, serializerType);

    }

    /**
     * 反序列化字节数组成对象
     * @param bytes 字节数组
     * @param serializerType 序列化算法枚举
     * @return 反序列化对象
     */
    public static <T> T deserialize(byte[] bytes, SerializerType serializerType) {

        T object = null;

        if (serializerType == SerializerType.KRYO_BINARY) {
            object = KryoSerializer.deserialize(bytes);
        }

        return object;

    }

}
