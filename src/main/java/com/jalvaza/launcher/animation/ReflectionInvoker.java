/*
 * Calls methods and reads or writes fields by name through Java reflection. One lazily created
 * instance holds a method cache keyed by class, name and argument types, and a field cache keyed
 * by class and field name. Both lookups walk up the superclass chain with getDeclared*, so
 * non-public members are found. Checked failures are printed or logged and return null.
 */
package com.jalvaza.launcher.animation;

import com.jalvaza.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

public class ReflectionInvoker {
	
	private static final String LOG_TAG = "ReflectionInvoker";
	
	private WeakHashMap<String, Method> methodCache;
	
	private HashMap<String, Field> fieldCache;
	
	private ReflectionInvoker(){
		methodCache = new WeakHashMap<String, Method>();
		fieldCache = new HashMap<String, Field>();
	}


	private static ReflectionInvoker instance;
	
	/**
	 * The method is synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ReflectionInvoker getInstance(){
		
		if(instance == null){
			instance = new ReflectionInvoker();
		}
		return instance;
	}
	
	/**
	 * The class is resolved by name first; an unknown name is logged and gives null.
	 */
	public Object invokeMethod(Object obj, String className, String methodName, Object[] args, Class<?>[] types){
		Object result = null;
		try {
			Class<?> claz = Class.forName(className);
			result = invokeMethod(obj, claz, methodName, args, types);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.e(LOG_TAG, "The class: "+className+" is not found!");
		}
		return result;
	}
	
	/**
	 * Returns null both when the lookup fails and when the field itself holds null.
	 */
	public Object getFeildValue(Object obj, String fieldName){
		Object result = null;
		if(obj == null){
			Logger.e(LOG_TAG, "obj is null");
		} else {
			Field field = findOrAllFieldInCache(obj.getClass(), fieldName);
			if(field != null){
				System.out.println("field is "+field);
				try {
					return field.get(obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			System.out.println("null.....");
		}
		return result;
	}
	
	public Object invokeMethod(Object obj, Class<?> claz, String methodName, Object[] args, Class<?>[] types){
		Method method = findOrAddMethodInCache(claz, methodName, args, types);
		if(method != null){
			Object target = obj;
			// With no object, the Class is passed as the target; Method.invoke ignores the target
			// for static methods, so static ones can still be reached.
			if(target == null){
				target = claz;
			}
			
			try {
				Object result = method.invoke(target, args);
				return result;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Logger.i(LOG_TAG, "method:("+methodName+") not found!");
		}
		return null;
	}
	
	public void setFieldValue(Object obj, String fieldName, Object value){
		if(obj == null){
			Logger.e(LOG_TAG, "obj is null");
		} else {
			Field field = findOrAllFieldInCache(obj.getClass(), fieldName);
			if(field != null){
				try {
					field.set(obj, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				Logger.e(LOG_TAG, "The class : "+obj.getClass().getName()+" does not contain the field:"+fieldName);
			}
		}
	}
	
	/**
	 * The cache key is "class@field". The walk starts at claz and moves to each superclass until a
	 * declared field matches, printing each miss along the way.
	 */
	private Field findOrAllFieldInCache(Class<?> claz, String fieldName){
		StringBuffer keyBuilder = new StringBuffer(claz.getName());
		keyBuilder.append("@");
		keyBuilder.append(fieldName);
		
		Field field = fieldCache.get(keyBuilder.toString());
		if(field == null){
			
			Class<?> superClass = claz;
			while(field == null && superClass != null){
				try {
					field = superClass.getDeclaredField(fieldName);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				superClass = superClass.getSuperclass();
			}
			
			if(field != null){
				// setAccessible lets private and protected fields be read and written later; it
				// runs before the field is cached.
				field.setAccessible(true);
				fieldCache.put(keyBuilder.toString(), field);
			}
		}
		return field;
	}
	
	private Method findOrAddMethodInCache(Class<?> claz, String methodName, Object[] args, Class<?>[] types){
		boolean isEasyImplemint = false;
		// Without explicit types, the parameter types come from the runtime classes of args. A
		// subclass or boxed argument then matches only a method declared with exactly that class,
		// not a supertype or primitive.
		if(types == null){
			types = new Class<?>[args.length];
			isEasyImplemint = true;
		}
		
		// The key holds the argument classes and, when given, the explicit parameter types.
		StringBuffer keyBuilder = new StringBuffer(claz.getName());
		keyBuilder.append("#").append(methodName).append("(");
		// The key looks like "pkg.Cls#name(java.lang.String,null)", with Arrays.toString(types)
		// appended when types were given.
		for(int i=0;i<args.length;i++){
			if(i != 0){
				keyBuilder.append(",");
			}
			if(args[i] != null){
				keyBuilder.append(args[i].getClass().getName());
				if(isEasyImplemint){
					types[i] = args[i].getClass();
				}
			} else {
				keyBuilder.append("null");
			}
		}
		keyBuilder.append(")");
		if(!isEasyImplemint){
			keyBuilder.append(Arrays.toString(types));
		}
		String keyString = keyBuilder.toString();
		
		Method method = methodCache.get(keyString);
		// Only found methods are stored, so a method that was not found is searched for again on
		// every call.
		if(!methodCache.containsKey(keyString)){
			Class<?> superClass = claz;
			// Checks claz and then each superclass for a declared method with exactly these
			// parameter types.
			while(method == null && superClass != null){
				try {
					method = superClass.getDeclaredMethod(methodName, types);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				superClass = superClass.getSuperclass();
			}
			if(method != null){
				methodCache.put(keyString, method);
			}
		}
		
		return method;
	}
	
}
