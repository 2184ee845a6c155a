package io.nlopez.smartlocation.j;

/**
 * Three callbacks with no arguments; implementers receive no data through them.
 */
public interface d_2 {

    void a();

    void b();

    void c();
}
