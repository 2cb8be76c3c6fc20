#import "RalsalorClient.h"

@implementation RalsalorClient

- (NSString *)invokeProcedure:(NSString *)procedure ofAdapter:(NSString *)adapter parameters:(NSString *)json error:(NSError **)error {
	NSDictionary *c = [NSDictionary dictionaryWithContentsOfFile:[[NSBundle mainBundle] pathForResource:@"ralsalor" ofType:@"plist"]];
	NSString *parameters = [json stringByAddingPercentEncodingWithAllowedCharacters:[NSCharacterSet alphanumericCharacterSet]];
	NSURL *url = [NSURL URLWithString:[NSString stringWithFormat:@"%@://%@:%@%@invoke?adapter=%@&procedure=%@&parameters=%@",
		c[@"wlServerProtocol"], c[@"wlServerHost"], c[@"wlServerPort"], c[@"wlServerContext"], adapter, procedure, parameters]];
	NSData *data = [NSData dataWithContentsOfURL:url options:0 error:error];
	return data ? [[NSString alloc] initWithData:data encoding:NSUTF8StringEncoding] : nil;
}

@end
