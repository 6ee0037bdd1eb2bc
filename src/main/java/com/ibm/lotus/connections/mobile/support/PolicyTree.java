package com.ibm.lotus.connections.mobile.support;

import java.util.List;
import java.util.Map;

public interface PolicyTree
{
    /**
     * Sorted names of all sections present. The base section is "0".
     */
    List<String> getKeys();

    /**
     * @param section is the name of the tree internal identifier. The base data is in section "0".
     * @return key / value pairs for the given tree name/id.
     */
    Map<String, Object> getSection(String section);
}
