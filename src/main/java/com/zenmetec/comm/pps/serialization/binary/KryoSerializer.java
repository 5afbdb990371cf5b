/*
 * Serializes objects to bytes and back with Kryo, borrowing a Kryo instance from a shared static
 * KryoFactory for each call and handing it back in a finally block. The class name is written into
 * the output by writeClassAndObject, so deserialize needs no target type and only reliably reads
 * bytes that serialize produced. Any failure, including a null object or an empty array, comes out
 * as an unchecked RuntimeException.
 */
package com.zenmetec.comm.pps.serialization.binary;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @文件名称: KryoSerializer.java
 * @类路径: com.zenmetec.comm.pps.serialization.binary
 * @描述: 二进制序列化
 * 
 */
public class KryoSerializer {

    /**
     * KRYO buffer size
     */
    private static final int            BUFFER_SIZE     = 2048;

    /**
     * KRYO max buffer size
     */
    private static final int            MAX_BUFFER_SIZE = 512 * 1024;

    /**
     * KRYO线程池
     */
    private static final KryoFactory    factory         = new KryoFactory(100, 10, -1L, 600000L);

    /**
     * 序列化实例对象
     * @param object
     * @return
     */
    public static byte[] serialize(Serializable object) {
        // The output starts at 2048 bytes and may grow up to 512 KiB; Kryo's Output throws once a
        // write would pass that limit, and that error is rethrown wrapped below.
        return serialize(object, BUFFER_SIZE, MAX_BUFFER_SIZE);
    }

    /**
     * 序列化实例对象
     * @param object 实例对象
     * @param bufferSize BUFFERSIZE
     * @param maxBufferSize BUFFERSIZE
     * @return 字节数组
     */
    public static byte[] serialize(Serializable object, int bufferSize, int maxBufferSize) {

        // Null is rejected before any Kryo instance is borrowed, so nothing needs returning on
        // this path.
        if (object == null) {
            throw new RuntimeException("Object is null");
        }

        Output output = null;
        byte[] bytes = null;
        Kryo kryo = null;

        try {
            kryo = factory.getKryo();
            output = new Output(bufferSize, maxBufferSize);
            kryo.writeClassAndObject(output, object);
            // toBytes copies out only the bytes actually written, not the whole internal buffer.
            bytes = output.toBytes();

        } catch (Exception e) {

            throw new RuntimeException(e);

        } finally {

            try {
                if (output != null) {
                    output.close();
                }
                output = null;
            } catch (Exception e) {
                output = null;
            } finally {
                output = null;
            }
            // kryo is still null if getKryo itself threw; only an instance that was actually
            // borrowed is handed back.
            if (kryo != null) {
                factory.returnKryo(kryo);
            }
        }

        return bytes;

    }

    /**
     * 反序列化字节数组成对象
     * @param bytes 字节数组
     * @return
     */
    public static <T> T deserialize(byte[] bytes) {

        // Both a null array and a zero-length array are rejected here.
        if (ArrayUtils.isEmpty(bytes)) {
            throw new RuntimeException("Bytes is null or empty");
        }

        Input input = null;
        Object object = null;
        Kryo kryo = null;

        try {

            kryo = factory.getKryo();
            input = new Input(bytes);
            // Reads the class information that writeClassAndObject stored, then the object's
            // fields.
            object = kryo.readClassAndObject(input);

        } catch (Exception e) {

            throw new RuntimeException(e.getMessage(), e);

        } finally {
            try {
                if (input != null)
                    input.close();
                input = null;
            } catch (Exception e) {
                input = null;
            } finally {
                input = null;
            }
            factory.returnKryo(kryo);
        }

        // The cast is unchecked because of erasure; a type mismatch surfaces as a
        // ClassCastException at the caller's assignment, not here.
        return (T) object;

    }
}
