/*
 * Wraps AppModule.provideHttpRequester as an Initializer; each get or provide call yields a new
 * HttpRequester built with no arguments.
 */
package com.valvozo.android;

import ads.HttpRequester;
import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideHttpRequester()}
 */
public final class HttpRequesterProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public HttpRequesterProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public HttpRequester provide() {
    HttpRequester result = module.provideHttpRequester();
    // The constructor call in the module cannot give null; the check still keeps provide's result
    // non-null for callers.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<HttpRequester> create(AppModule module) {
    return new HttpRequesterProvider(module);
  }
}
