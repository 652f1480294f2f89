package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of "themeslist", "detail" and "appstore": a page of resources in list, or one resource in
 * resourceDetail.
 */
public class ResourceList {
	public int total;// 资源总数
	public List<Resource> list = new ArrayList<Resource>();
	public Resource resourceDetail;
}
