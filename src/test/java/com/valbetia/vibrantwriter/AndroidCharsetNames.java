package com.valbetia.vibrantwriter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Host side: Android looks charsets up through ICU, which ignores '_' and '-' in names, so the
 * feed parsers' "UTF_8" is UTF-8 there. The JVM under Robolectric learns that name here.
 */
public class AndroidCharsetNames extends CharsetProvider {
    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return "UTF_8".equalsIgnoreCase(name) ? StandardCharsets.UTF_8 : null;
    }
}
