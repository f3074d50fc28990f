package com.qihoo.query;

import com.qihoo.model.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an update query: the newest version (empty when the server had none) and the answer's text.
 */
public class QueryResult {
    public List<AppUpdateInfo> items = new ArrayList<AppUpdateInfo>();
    public String data;
}
