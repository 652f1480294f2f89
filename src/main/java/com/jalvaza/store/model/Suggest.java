package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

/** Reply of "getsuggest" (earlier feedback and answers) and of "suggest" (status only). */
public class Suggest {
	public int status;
	public List<SuggestBody> list = new ArrayList<SuggestBody>();
}
