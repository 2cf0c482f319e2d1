// Stand-in for xUtils' RequestParams (com.lidroid.xutils), which no registry here serves.
// Keeps the body parameters of a request, in order; HttpUtils sends them as form fields,
// or as multipart/form-data when one of them is a File.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** Used by HttpUtils: the parameter names, in the order they were added. */
	public List<String> getNames() {
		return names;
	}

	/** Used by HttpUtils: the values (String or File), in the same order as the names. */
	public List<Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			Object v = values.get(i);
			sb.append(names.get(i)).append('=').append(v instanceof File ? ((File) v).getPath() : v);
		}
		return sb.append('}').toString();
	}
}
