package com.yahoo.uda.yi13n;

import java.util.Observable;

/**
 * The library's statistics; observers register through YI13N.addLibraryObserver.
 */
public class YI13NStatistics extends Observable {
}
