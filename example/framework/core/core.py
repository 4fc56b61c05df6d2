def instantiateComponent(core):
    core.createConfigSymbol("CPU_CLOCK_FREQUENCY", 48000000)
