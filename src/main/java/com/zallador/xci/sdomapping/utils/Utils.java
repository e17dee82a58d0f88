package com.zallador.xci.sdomapping.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;

public class Utils {

    
    private static final String nsPrefix = "ns";
    
    /**
     * Never reset or decremented, so every new namespace gets a higher number than all earlier
     * ones for the life of the loaded class.
     */
    private static int nsCount = 1;
    
    /**
     * Column indexes into the rows of baseTypeArray.
     */
    public static final int BASETYPEARRAY_POS_QNAME = 0;
    public static final int BASETYPEARRAY_POS_CLASS = 1;
    
    // Lazily loaded classes used as the Java counterparts of the XML base types
    static Class objectClass,stringClass,byteClass,booleanClass;
    static Class floatClass,doubleClass,integerClass,longClass,shortClass;
    
    /**
     * Each row pairs an XML schema type QName (column BASETYPEARRAY_POS_QNAME) with its Java class
     * (column BASETYPEARRAY_POS_CLASS). Static fields initialize in textual order, so the class
     * fields above are still null here. The first row naming a class loads it, and later rows
     * reuse the cached Class.
     */
    private static final Object[][] baseTypeArray = new Object[][]{
        {XMLType.XSD_ANY, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_ANYTYPE, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_ANYURI, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_BASE64, (byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass)},
        {XMLType.XSD_BOOLEAN, (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)},
        {XMLType.XSD_BYTE, (byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass)},
        {XMLType.XSD_DATE, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_DATETIME, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_DAY, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_DECIMAL, (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass)},
        {XMLType.XSD_DOUBLE, (doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass)},
        {XMLType.XSD_DURATION, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)},
        {XMLType.XSD_ENTITIES, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_ENTITY, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_FLOAT, (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass)},
        {XMLType.XSD_HEXBIN, (byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass)},
        {XMLType.XSD_ID, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_IDREF, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_IDREFS, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_INT, (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)},
        {XMLType.XSD_INTEGER, (integerClass == null ? integerClass = loadClass( "java.lang.Integer") : integerClass)},
        {XMLType.XSD_LANGUAGE, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_LONG, (longClass == null ? longClass = loadClass("java.lang.Long"): longClass)},
        {XMLType.XSD_MONTH, (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)},
        {XMLType.XSD_MONTHDAY, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)},
        {XMLType.XSD_NAME, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_NCNAME, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_NEGATIVEINTEGER, (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)},
        {XMLType.XSD_NMTOKEN, (objectClass == null ? objectClass = loadClass("java.lang.Object"): objectClass)},
        {XMLType.XSD_NMTOKENS, (objectClass == null ? objectClass = loadClass("java.lang.Object"): objectClass)},
        {XMLType.XSD_NONNEGATIVEINTEGER, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)},
        {XMLType.XSD_NONPOSITIVEINTEGER, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)},
        {XMLType.XSD_NORMALIZEDSTRING, (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)},
        {XMLType.XSD_NOTATION, (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)},
        {XMLType.XSD_POSITIVEINTEGER, (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)},
        {XMLType.XSD_QNAME, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_SCHEMA, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_SHORT, (shortClass == null ? shortClass = loadClass("java.lang.Short"): shortClass)},
        {XMLType.XSD_STRING, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_TIME, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_TIMEINSTANT1999, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_TIMEINSTANT2000, (stringClass == null ? stringClass = loadClass("java.lang.String"): stringClass)},
        {XMLType.XSD_TOKEN, (objectClass == null ? objectClass = loadClass("java.lang.Object"): objectClass)},
        {XMLType.XSD_UNSIGNEDBYTE, (byteClass == null ? byteClass = loadClass("java.lang.Byte"): byteClass)},
        {XMLType.XSD_UNSIGNEDINT, (byteClass == null ? byteClass = loadClass("java.lang.Byte"): byteClass)},
        {XMLType.XSD_UNSIGNEDLONG, (longClass == null ? longClass = loadClass("java.lang.Long"): longClass)},
        {XMLType.XSD_UNSIGNEDSHORT, (shortClass == null ? shortClass = loadClass("java.lang.Short"): shortClass)},
        {XMLType.XSD_YEAR, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)},
        {XMLType.XSD_YEARMONTH, (integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass)}
    };
    
    /**
     * Maps a namespace URI to its generated prefix. Entries are never removed, so a namespace
     * keeps its first prefix.
     */
    private static Map nsMap = new HashMap();
    
    
    /**
     * Returns the prefix registered for the given namespace, creating a new
     * unique one if the namespace has none yet.
     */
    public static String getUniqueNsPrefix(String ns) {
    	
        // The lookup compares keys with equals, so a namespace already seen returns its stored
        // prefix unchanged.
        Iterator i = nsMap.keySet().iterator();
        while(i.hasNext()) {
            String temp = (String)i.next();
            if (temp.equals(ns)) {
                return (String)nsMap.get(ns);
            }
        }
        
        // The local variable shadows the field, hence the qualified Utils.nsPrefix. Calls with
        // "urn:a", "urn:b" and then "urn:a" yield "ns1", "ns2" and "ns1".
        String nsPrefix = Utils.nsPrefix + nsCount++;
        nsMap.put(ns, nsPrefix);
        
        return nsPrefix;
    }
    
    
    /**
     * Checks whether the type given by local name and namespace is one of the XML base types.
     */
    public static boolean isBaseType(String localName , String qNameNameSpace) {
    	
       QName qName = new QName(qNameNameSpace,localName);
       
       for (int i = 0; i < baseTypeArray.length; i++) {
            
            // QName equality compares namespace URI and local part only, so a match needs the
            // exact schema namespace and ignores any prefix.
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
        
        String rawPath ="";
        if (relativePath.indexOf("/") != -1 ){
            
            // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes
            // disappear. For example, "/a:b//c/" becomes "b/c".
            StringTokenizer st = new StringTokenizer(relativePath,"/");
            
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                // Only the text up to the first colon is dropped, so "a:b:c" becomes "b:c".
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
            // A single segment gets the same treatment as each segment above: "ms:Envelope"
            // becomes "Envelope", and "Envelope" is returned as is.
            if ( relativePath.indexOf(":")!=-1) {
                rawPath = relativePath.substring(relativePath.indexOf(":")+1);
            } else {
                rawPath = relativePath;
            }
        }
        return rawPath;
    }
    
    
    /**
     * Turns the checked ClassNotFoundException into an Error so the call can appear inside the
     * static field initializer above. A failure there surfaces as ExceptionInInitializerError when
     * Utils is first used.
     */
    static Class loadClass(String className) {    	
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
