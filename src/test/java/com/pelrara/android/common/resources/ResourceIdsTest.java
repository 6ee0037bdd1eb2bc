package com.pelrara.android.common.resources;

import static org.junit.Assert.assertEquals;

import com.pelrara.android.common.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The layout and view ids that ResourceIds writes as numbers must be the ids the resources were
 * built with (public.xml pins them), or findViewById and setContentView reach the wrong resource.
 */
public class ResourceIdsTest {

    private static void assertSameIds(Class<?> numbers, Class<?> built) throws Exception {
        for (Field field : numbers.getDeclaredFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                assertEquals(field.getName(), built.getField(field.getName()).getInt(null), field.getInt(null));
            }
        }
    }

    @Test
    public void layoutIdsAreTheBuiltIds() throws Exception {
        assertSameIds(ResourceIds.LayoutIds.class, R.layout.class);
    }

    @Test
    public void viewIdsAreTheBuiltIds() throws Exception {
        assertSameIds(ResourceIds.ViewIds.class, R.id.class);
    }
}
