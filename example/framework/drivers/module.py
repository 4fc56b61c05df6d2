def loadModule():
    device = ATDF.getNode("/avr-tools-device-file/devices/device")
    print("Drivers for %s (%s): UART %s, CTRLA reset %d" % (Variables.get("__PROCESSOR"), device.getAttribute("family"),
        ",".join(Peripheral.getInstances("UART")), Register.getValue("UART0.CTRLA")))
    uart = Module.CreateGeneratorComponent("uart", "UART", "/Peripherals/", "uart_shared.py", "uart.py")
    uart.addCapability("UART", "UART")
    console = Module.CreateComponent("console", "Console", "/System Services/", "console.py")
    console.addDependency("UART_dep", "UART")
