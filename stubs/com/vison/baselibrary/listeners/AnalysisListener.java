// Stand-in for the maker's SDK listener: receives each parsed status value from the craft.
package com.vison.baselibrary.listeners;

public interface AnalysisListener {
    void data(int dataType, byte[] data);
}
