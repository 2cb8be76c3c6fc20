#import <Foundation/Foundation.h>

/** Ralsalor native API for iOS: invokes adapter procedures on the server named in ralsalor.plist. */
@interface RalsalorClient : NSObject

/** Returns the server's reply to the procedure, called with a JSON array of parameters such as @"[1,\"a\"]". */
- (NSString *)invokeProcedure:(NSString *)procedure ofAdapter:(NSString *)adapter parameters:(NSString *)json error:(NSError **)error;

@end
