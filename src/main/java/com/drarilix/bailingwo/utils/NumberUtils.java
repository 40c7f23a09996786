/*
 * Shortens counts for display with a "k" or "万" suffix, keeping one truncated decimal.
 */
package com.drarilix.bailingwo.utils;

public class NumberUtils {

	/**
	 * 1234 gives "1.2k", 1034 drops the zero tenth to "1k", and anything below 1000, negatives
	 * included, prints as is.
	 */
	public static String wrapNum( int num) {
		String wrapRusult;
     if (num/1000>0){
    	 StringBuffer sb=new StringBuffer();
    	 sb.append(num/1000);
    	 if (num%1000==0){
    		 
    	 }else{
    		 int hundreds=(num%1000)/100;
    		 if (hundreds!=0){
    			 sb.append(".");
        		 sb.append(hundreds);
    		 }

    	 }
    	
    	 
    	 
    	 sb.append("k");
    	 wrapRusult=sb.toString();
     }else{
    	 wrapRusult=""+num;
     }
     return wrapRusult;
	}
	 /**
	  * 12345 gives "1.2万人已买", 10500 keeps ".0" as "1.0万人已买", and 9999 gives "9999人已买".
	  */
	 public static String wrapSaleNumForPruduct(int num){
		 StringBuffer  sb=new StringBuffer();
		 if (num/10000>0){
			 sb.append(num/10000);
			int remainder=num%10000;
			if (remainder>=1000){
				sb.append(".");
				sb.append(remainder/1000);
			}else{
				sb.append(".");
				sb.append("0");
			}
			 sb.append("万");
		 }else{
			 sb.append(num);
		 }
		 sb.append("人已买");
		return sb.toString();
	
		 
	 }
}
