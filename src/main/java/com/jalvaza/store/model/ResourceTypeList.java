package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

/** Reply of "subclass": the categories of one resource type. */
public class ResourceTypeList {
	public List<ResourceSubclass> list = new ArrayList<ResourceSubclass>();
}
