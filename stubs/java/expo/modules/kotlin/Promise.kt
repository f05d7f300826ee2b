// Stand-in for Expo's module core (expo.modules.kotlin, not served on Maven): the promise type; nothing built calls its members.
package expo.modules.kotlin

interface Promise
