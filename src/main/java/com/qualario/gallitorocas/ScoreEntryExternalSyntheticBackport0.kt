package com.qualario.gallitorocas
