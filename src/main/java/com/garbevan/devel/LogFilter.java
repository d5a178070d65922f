/*
 * Log categories; PNLog tags each message with one and can switch each one on or off.
 */
package com.garbevan.devel;

///
/// Log フィルターリスト
///
public  enum LogFilter
{
	UDPPairing,
	UDPHeartBeat,
	TCPHeartBeat,
	RawNetwork,
	TCPonUDP,
	Synchronous,
	NATCheck,
	Native,
	TCPEvent,
	GameSession,
	MatchTime,
	GameSessionListener,
	WaitForRematch,
	CheckResult,
	ICMP,
	Nearby,
	
}
