package com.payu.upisdk.upi;

public abstract class ClassNameLogHelper {
    /**
     * To append class name into log messages
     *
     * @param clazz   - The class whose canonical name has to be appended into log message
     * @param builder - The string builder whose content will later be converted into log message string
     * @param append  - The string message that is appended after the class name
     * @return - A string builder that has class canonical name appended with a suffix of anything you needed
     */
    public static StringBuilder appendClassName(Class clazz, StringBuilder builder, String append) {
        // getCanonicalName is null for anonymous and local classes, and StringBuilder then appends
        // the text "null".
        return builder.append(clazz.getCanonicalName()).append(append);
    }
}
