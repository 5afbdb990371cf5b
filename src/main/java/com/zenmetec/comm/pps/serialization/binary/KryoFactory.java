/*
 * Keeps a Commons Pool of Kryo instances so each borrower gets its own instance, since one Kryo
 * instance is not meant to be shared between threads. The pool is built with default settings in
 * the field initializer, and the constructor then replaces those settings with the four limits it
 * is given. Callers pair getKryo with returnKryo. A Kryo that is never returned still counts
 * against maxTotal, and once maxTotal are out, getKryo waits up to maxWaitMillis and then fails.
 */
package com.zenmetec.comm.pps.serialization.binary;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * @文件名称: KryoFactory.java
 * @类路径: com.zenmetec.comm.pps.serialization.binary
 * @描述: KRYO实例池
 * 
 */
public class KryoFactory {

    private final GenericObjectPool<Kryo> pool = new GenericObjectPool<Kryo>(new KryoPooledFactory());

    /**
     * maxIdle caps how many returned instances stay pooled, and any extra is destroyed.
     * minEvictableIdleTimeMillis only takes effect if an evictor runs, and this configuration does
     * not set an eviction interval.
     */
    public KryoFactory(int maxTotal, int maxIdle, long maxWaitMillis, long minEvictableIdleTimeMillis) {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(maxTotal);
        config.setMaxIdle(maxIdle);
        config.setMaxWaitMillis(maxWaitMillis);
        config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        pool.setConfig(config);
    }

    /**
     * 获得一个KRYO实例
     *
     * @return Kryo
     */
    public Kryo getKryo() {
        try {
            // When the pool is exhausted past maxWaitMillis, or create fails, the checked
            // exception is wrapped, so callers get an unchecked RuntimeException instead.
            return pool.borrowObject();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 归还KRYO实例
     */
    public void returnKryo(Kryo kryo) {
        // Only instances borrowed from this same pool may be passed here; Commons Pool rejects
        // objects it did not hand out.
        pool.returnObject(kryo);
    }

    /**
     * 创建KRYO实例工厂
     */
    private static class KryoPooledFactory extends BasePooledObjectFactory<Kryo> {

        @Override
        public Kryo create() throws Exception {
            // The default strategy uses a no-argument constructor when one exists. Objenesis is
            // the fallback, so a class like SerializerExecutorTest.Ticket can be rebuilt without
            // one.
            Kryo kryo = new Kryo();
            // 序列化任意对象,无需预先注册类
            kryo.setRegistrationRequired(false);
            // 无默认构造方法的类也可反序列化
            kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
            return kryo;
        }

        @Override
        public PooledObject<Kryo> wrap(Kryo kryo) {
            return new DefaultPooledObject<Kryo>(kryo);
        }
    }
}
