/*
 * Makes the library's IO class available in this package without adding any members.
 */
package me.lanvania.total.js;

public class IO extends me.lanvania.total.libs.js.IO
{
}
