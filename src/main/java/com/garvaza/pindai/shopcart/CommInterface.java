/*
 * Declares an interface with no members in the shopcart package.
 */
package com.garvaza.pindai.shopcart;

public interface CommInterface
{
	
}
