package com.renvozo.library.media.camera.render.ee.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the render engine's native data objects (face, shoulder, texture, image data...) by class.
 */
public class MTNativeDataFactory {
    public <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no native data of " + type, e);
        }
    }

    public List<Object> createAll(List<Class<?>> types) {
        List<Object> list = new ArrayList<>();
        for (Class<?> type : types) {
            list.add(create(type));
        }
        return list;
    }
}
