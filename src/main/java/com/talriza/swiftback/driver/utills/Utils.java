package com.talriza.swiftback.driver.utills;

import com.sromku.simple.fb.Permission;

public class Utils {

	// Facebook permissions asked for when sharing
	public static Permission[] permissions = new Permission[] {
			Permission.PUBLIC_PROFILE, Permission.EMAIL };
}
