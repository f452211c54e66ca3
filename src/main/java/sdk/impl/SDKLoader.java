/*
 * Module 0 that loads code at runtime. load wraps dex files in DexClassLoaders kept in librarys,
 * and getLibraryClass searches them. loadDynamicSDK creates, registers and initialises an SDK
 * subclass by short name. The remaining methods call methods and read or write public fields by
 * name through reflection. Errors are printed and become null results rather than being thrown.
 */
package sdk.impl;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sdk.SDKManager;

public class SDKLoader extends SDK {
    /*
          ID
       */
    @Override
    public int getID() {
        return 0;
    }

    /*
         第三方库们
     */
    private ArrayList<ClassLoader> librarys;

    protected void onInitSDK() {
        librarys = new ArrayList<>();
    }

    /*
        对外接口,加载 dex 库
     */
    public void load(String file) {
        try {
            File dexfile = new File(file);

            System.out.println("asdsa" + dexfile.exists() + "------" + dexfile.length());

            // The private app directory named o receives the optimized dex output. The parent
            // loader is this class's loader, so the loaded code can see the app's classes.
            File ofile = activity.getDir("o", 0);

            BaseDexClassLoader cl = new DexClassLoader(dexfile.getAbsolutePath(), ofile.getAbsolutePath(), null, SDKLoader.class.getClassLoader());
            // A loader is added even if the file does not exist; the exists and length printout
            // above is the only check.
            librarys.add(cl);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /*
        加载动态类库
     */
    public void loadDynamicSDK(String name) {
        // The name is resolved in the sdk.impl package through this class's own loader, not
        // through the loaders collected by load.
        String clazz = "sdk.impl." + name;
        try {
            Class<?> cls = Class.forName(clazz);
            SDK sdk = (SDK) ins(cls);

            // 注册
            SDKManager.getInstance().loadSDK(sdk);

            // The module is registered with SDKManager before init runs, and receives this
            // loader's activity, bundle and listener.
            sdk.init(activity, bundle, listen);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /*
        调用静态类的方法
     */
    public Object callStaticVoid(Class<?> clazz, String method, Object... args) {
        // Passing the Class object as the target lets callVoid list that class's methods. invoke
        // ignores the target for static methods.
        return callVoid(clazz, method, args);
    }
    /*
        自动识别,对象实例类的方法 , 静态类的方法
     */

    public Object callVoid(Object object, String method, Object... args) {
        Object o = null;
        if (object != null) {

            Class<?> clazz = null;
            if (!(object instanceof Class)) {
                clazz = object.getClass();
            } else {
                clazz = (Class<?>) object;
            }

            // getMethods includes public inherited methods. Same-named overloads are tried in
            // array order: an invoke that throws moves on to the next one, and the first success
            // stops the loop. Null is returned for void methods and when nothing matches.
            Method[] ms = clazz.getMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(method)) {
                    try {

                        o = ms[i].invoke(object, args);
                        break;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

        }
        return o;
    }
    /*
        实例化
     */
    public Object ins(Class<?> clazz) {
        Object o = null;
        try {
            // newInstance needs an accessible no-argument constructor. Otherwise the error is
            // printed and null is returned.
            o = clazz.newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return o;
    }
    /*
        设置变量,注意 field 是 public
     */
    public void setField(Object object, String field, Object value) {
        if (object != null) {
            Class<?> clazz = null;
            if (!(object instanceof Class)) {
                clazz = object.getClass();
            } else {
                clazz = (Class<?>) object;
            }

            Field[] ms = clazz.getFields();
            for (int i = 0; i < ms.length; i++) {
                // There is no break, so every public field with this name is set, including a
                // superclass field hidden by a subclass field.
                if (ms[i].getName().equals(field)) {
                    try {
                        ms[i].set(object, value);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }
    /*
        获取变量,注意 field 是 public
     */
    public Object getField(Object object, String field) {
        Object v = null;
        if (object != null) {
            Class<?> clazz = null;
            if (!(object instanceof Class)) {
                clazz = object.getClass();
            } else {
                clazz = (Class<?>) object;
            }

            Field[] ms = clazz.getFields();
            for (int i = 0; i < ms.length; i++) {
                // Stops at the first matching field that can be read.
                if (ms[i].getName().equals(field)) {
                    try {
                        v = ms[i].get(object);
                        break;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        return v;
    }
    /*
        获取类
     */
    public Class<?> getLibraryClass(String clazz) {
        Class<?> cls = null;
        // Every loader is tried. A later hit replaces an earlier one, and a miss keeps the last
        // class found, so null means no loader had it.
        for (int i = 0; i < librarys.size(); i++) {
            ClassLoader loader = librarys.get(i);
            try {

                cls = loader.loadClass(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cls;
    }
}
