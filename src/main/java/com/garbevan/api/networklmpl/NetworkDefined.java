/*
 * Shared network enums: NAT kinds a connection may sit behind, and connection-quality levels, each
 * of which getInt turns into a fixed integer code.
 */
package com.garbevan.api.networklmpl;

public class NetworkDefined {
	
	public static enum NATType {
		UnknownNAT,		/* 不明なNAT Type */
		NoNAT,			/* NAT未使用 */
		FullConeNAT,		/* NATがフルコーンタイプ */
		RestrectedConeNAT,	/* NATがリストリクテッドコーンタイプ */
		PortRestrectedConeNAT,	/* NATがポートリストリクテッドコーンタイプ */
		SymmetricNAT,		/* NATがシンメトリックタイプ */
		IPMasquerade,		/* NATではないがIP Masqueradeを使っている */
	}
	
    //接続状況
    public static enum ConnectionLevel {
        ConnectionLevelHigh,
        ConnectionLevelNormal,
        ConnectionLevelLow,
        ConnectionLevelNotRecommend,
        ConnectionLevelUnknown,
        ConnectionLevelUnmeasurement,
        
        ;
        
        /**
         * Codes run 1 to 6 in declaration order: High is 1, NotRecommend is 4, Unknown is 5 and
         * Unmeasurement is 6. Every current constant has its own case, so default only catches
         * constants added later, which get 5. A null level throws NullPointerException at the
         * switch.
         */
        public static int getInt(ConnectionLevel level) {
        	
        	int result;
        	
        	switch (level) {
        	case ConnectionLevelHigh:
        		result = 1;
        		break;
        	case ConnectionLevelNormal:
        		result = 2;
        		break;
        	case ConnectionLevelLow:
        		result = 3;
        		break;
        	case ConnectionLevelNotRecommend:
        		result = 4;
        		break;
        	case ConnectionLevelUnmeasurement:
        		result = 6;
        		break;
        	case ConnectionLevelUnknown:
        	default:
        		result = 5;
        		break;
        	}
        	
        	return result;
        }
        
    };
    

	
}
