/*
 * Static helpers for turning XML schema details into Java mapping data: they hand out generated
 * namespace prefixes, test whether a type name is one of the XML schema base types in a fixed
 * table, and strip prefixes from slash-separated paths. The prefix counter and namespace map are
 * static, so every caller in the JVM shares one prefix sequence, and a namespace keeps its prefix
 * for the life of the class.
 */
package com.zallador.xci.sdomapping.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;

public class Utils {

    
    /**
     * Base text for generated prefixes; the counter is appended to it, giving ns1, ns2 and so on.
     */
    private static final String nsPrefix = "ns";
    
    /**
     * Suffix for the next new prefix; it starts at 1 and only ever increases, so no two namespaces
     * share a prefix.
     */
    private static int nsCount = 1;
    
    /**
     * Column indexes into each row of the base type table below.
     */
    public static final int BASETYPEARRAY_POS_QNAME = 0;
    public static final int BASETYPEARRAY_POS_CLASS = 1;
    
    /**
     * Each row pairs an XML schema type QName (column BASETYPEARRAY_POS_QNAME) with its Java class
     * (column BASETYPEARRAY_POS_CLASS).
     */
    private static final Object[][] baseTypeArray = new Object[][]{
        {XMLType.XSD_ANY, Object.class},
        {XMLType.XSD_ANYTYPE, Object.class},
        {XMLType.XSD_ANYURI, String.class},
        {XMLType.XSD_BASE64, Byte.class},
        {XMLType.XSD_BOOLEAN, Boolean.class},
        {XMLType.XSD_BYTE, Byte.class},
        {XMLType.XSD_DATE, String.class},
        {XMLType.XSD_DATETIME, String.class},
        {XMLType.XSD_DAY, String.class},
        {XMLType.XSD_DECIMAL, Float.class},
        {XMLType.XSD_DOUBLE, Double.class},
        {XMLType.XSD_DURATION, Integer.class},
        {XMLType.XSD_ENTITIES, Object.class},
        {XMLType.XSD_ENTITY, Object.class},
        {XMLType.XSD_FLOAT, Float.class},
        {XMLType.XSD_HEXBIN, Byte.class},
        {XMLType.XSD_ID, Object.class},
        {XMLType.XSD_IDREF, Object.class},
        {XMLType.XSD_IDREFS, Object.class},
        {XMLType.XSD_INT, Integer.class},
        {XMLType.XSD_INTEGER, Integer.class},
        {XMLType.XSD_LANGUAGE, String.class},
        {XMLType.XSD_LONG, Long.class},
        {XMLType.XSD_MONTH, Integer.class},
        {XMLType.XSD_MONTHDAY, Integer.class},
        {XMLType.XSD_NAME, String.class},
        {XMLType.XSD_NCNAME, String.class},
        {XMLType.XSD_NEGATIVEINTEGER, Integer.class},
        {XMLType.XSD_NMTOKEN, Object.class},
        {XMLType.XSD_NMTOKENS, Object.class},
        {XMLType.XSD_NONNEGATIVEINTEGER, Integer.class},
        {XMLType.XSD_NONPOSITIVEINTEGER, Integer.class},
        {XMLType.XSD_NORMALIZEDSTRING, String.class},
        {XMLType.XSD_NOTATION, Object.class},
        {XMLType.XSD_POSITIVEINTEGER, Integer.class},
        {XMLType.XSD_QNAME, String.class},
        {XMLType.XSD_SCHEMA, String.class},
        {XMLType.XSD_SHORT, Short.class},
        {XMLType.XSD_STRING, String.class},
        {XMLType.XSD_TIME, String.class},
        {XMLType.XSD_TIMEINSTANT1999, String.class},
        {XMLType.XSD_TIMEINSTANT2000, String.class},
        {XMLType.XSD_TOKEN, Object.class},
        {XMLType.XSD_UNSIGNEDBYTE, Byte.class},
        {XMLType.XSD_UNSIGNEDINT, Byte.class},
        {XMLType.XSD_UNSIGNEDLONG, Long.class},
        {XMLType.XSD_UNSIGNEDSHORT, Short.class},
        {XMLType.XSD_YEAR, Integer.class},
        {XMLType.XSD_YEARMONTH, Integer.class}
    };
    
    /**
     * Namespace-to-prefix map filled by getUniqueNsPrefix; entries are only added, never removed.
     */
    private static Map nsMap = new HashMap();
    
    
    /**
     * Returns the prefix registered for the given namespace, creating a new
     * unique one if the namespace has none yet.
     */
    public static String getUniqueNsPrefix(String ns) {
    	
        // Linear scan over the keys comparing with equals, so an already registered namespace
        // always gets back its first prefix.
        Iterator i = nsMap.keySet().iterator();
        while(i.hasNext()) {
            String temp = (String)i.next();
            if (temp.equals(ns)) {
                return (String)nsMap.get(ns);
            }
        }
        
        // Qualified with the class name because the local variable shadows the field; e.g. the
        // first unseen namespace gets ns1 and the counter moves to 2.
        String nsPrefix = Utils.nsPrefix + nsCount++;
        nsMap.put(ns, nsPrefix);
        
        return nsPrefix;
    }
    
    
    /**
     * Checks whether the type given by local name and namespace is one of the XML base types.
     */
    public static boolean isBaseType(String localName , String qNameNameSpace) {
    	
       // QName equality compares only namespace URI and local part, so the namespace must match
       // the table entry's namespace exactly.
       QName qName = new QName(qNameNameSpace,localName);
       
       // Scans every row and returns true on the first match; the Java class column is not
       // consulted here.
       for (int i = 0; i < baseTypeArray.length; i++) {
            
            if ( ((QName)baseTypeArray[i][BASETYPEARRAY_POS_QNAME]).equals(qName)) {
               return true;
           }
       }
    	return false;
    }
    
    /**
     * Strips out the prefixes from the complete raw path. E.g. for path <code>ms:Envelope/ms:Header</code>
     * will be returned the string <code>Envelope/Header</code>
     */
    public static String getRawPath(String relativePath) {
        
        // Starts empty so the first kept segment is added without a leading slash.
        String rawPath ="";
        // A path without any slash is a single segment and is handled in the else branch; a null
        // path throws NullPointerException here.
        if (relativePath.indexOf("/") != -1 ){
            
            // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes
            // disappear: "/a:x//b" becomes "x/b".
            StringTokenizer st = new StringTokenizer(relativePath,"/");
            
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                // Only the text after the first colon is kept, so "a:b:c" becomes "b:c".
                if (tok.indexOf(":") != -1 ) {
                    if (rawPath.length() >0 ){
                        rawPath = rawPath + "/" +  tok.substring(tok.indexOf(":") + 1);
                    } else {
                        rawPath = tok.substring(tok.indexOf(":") + 1);
                    }
                } else {
                    if (rawPath.length() >0 ){
                        rawPath = rawPath+"/"+tok;
                    } else {
                        rawPath = tok;
                    }
                }                    
            }
        } else {
            // Same rule for a single segment: "ms:Envelope" becomes "Envelope", while "Envelope"
            // is returned unchanged.
            if ( relativePath.indexOf(":")!=-1) {
                rawPath = relativePath.substring(relativePath.indexOf(":")+1);
            } else {
                rawPath = relativePath;
            }
        }
        return rawPath;
    }
}
