package com.bumptech.glide.load;

import a4.k_2;

import java.io.IOException;

/**
 * @param <T> The type of the data to decode a resource from.
 * @param <Z> The resource type.
 */
public interface f_2<T, Z> {
    boolean a(T source, y3.d_2 options) throws IOException;

    k_2<Z> b(T source, int width, int height, y3.d_2 options) throws IOException;
}
