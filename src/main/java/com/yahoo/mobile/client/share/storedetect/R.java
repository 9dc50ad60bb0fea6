package com.yahoo.mobile.client.share.storedetect;

public final class R {}
