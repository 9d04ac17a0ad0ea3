/*
 * Carries a local PLY path and a local image path, with Lombok-generated accessors.
 */
package com.prinono.updentalpro.frame.helper;

import lombok.Data;

@Data
public class TransPlyDto{

	private String plyLocalPath;
	private String imgLocalPath;
}
