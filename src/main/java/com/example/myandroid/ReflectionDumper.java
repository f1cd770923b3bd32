/*
 * Looks up a class by its binary name and logs its declared constructors, fields, methods, nested
 * classes, access modifier and annotations through android.util.Log. dumpClass calls itself for
 * each nested class, so a nested class's output appears after the outer class's methods and before
 * the outer class's modifier line. Any failure to load or inspect a class is logged instead of
 * thrown.
 */
package com.example.myandroid;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/* 
 * ReflectionDumper logs reflection information for a class and its inner classes.
 */
public class ReflectionDumper {

    // Dump information about a class given its name
    static void dumpClass(String className) {
        Log.d("reflectClass", "In reflection for " + className + " ****");

        try {
            // Class.forName also initializes the class, running its static initializers, and it
            // needs the binary name, such as "Outer$Inner" for a nested class.
            Class<?> cls = Class.forName(className);

            // constructors  
            Constructor<?>[] cons = cls.getDeclaredConstructors();
            int N = cons.length;
            for (int i = 0; i < N; i++) {
                Log.w("reflectClass", "Constructor " + cons[i]);
            }

            // fields  
            Field f[] = cls.getDeclaredFields();
            N = f.length;
            for (int i = 0; i < N; i++) {
                Log.w("reflectClass", "Field " + f[i]);
            }

            // methods  
            Method[] meths = cls.getDeclaredMethods();
            N = meths.length;
            for (int i = 0; i < N; i++) {
                Log.w("reflectClass", "Method " + meths[i]);
            }


            // innerclasses  
            Class<?>[] classes = cls.getDeclaredClasses();
            for (Class<?> c : classes) {
                Log.w("reflectClass", "Inner class " + c);
                // getName returns that binary name with '$', so the recursive forName call can
                // find the nested class; each level of nesting adds one stack frame.
                dumpClass(c.getName());
            }

            // modifiers  
            int modifiers = cls.getModifiers();
            // The flags are tested as public, then protected, then private; a package-private
            // class has none of them and so lands in the last branch.
            if (Modifier.isPublic(modifiers))
                Log.i("reflectClass", "PUBLIC " + className);
            else if (Modifier.isProtected(modifiers))
                Log.i("reflectClass", "PROTECTED " + className);
            else if (Modifier.isPrivate(modifiers))
                Log.i("reflectClass", "PRIVATE " + className);
            else
                Log.i("reflectClass", "MODIFIER UNKNOWN " + className);

            // annotation  
            Annotation[] annotations = cls.getDeclaredAnnotations();
            for (Annotation an : annotations) {
                Log.w("reflectClass", "Annotation " + an);
            }

        } catch (ClassNotFoundException X) {
            Log.e("reflectClass", "ClassNotFoundException " + className + " e " + X);
        } catch (SecurityException X) {
            Log.e("reflectClass", "SecurityException " + className + " e " + X);
        } catch (Exception X) {
            Log.e("reflectClass", "Exception " + className + " e " + X);
        }
    }

}
