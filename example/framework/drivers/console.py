def onClockChanged(symbol, event):
    Database.setSymbolValue("console", symbol.getID(), event["value"])

def instantiateComponent(console):
    clock = console.createConfigSymbol("CLOCK", Database.getSymbolValue("core", "CPU_CLOCK_FREQUENCY"))
    clock.setDependencies(onClockChanged, ["core.CPU_CLOCK_FREQUENCY"])
    console.createConfigSymbol("ECHO", False)
    console.createFileSymbol("CONSOLE_SOURCE", "templates/console.c")

def handleMessage(messageID, args):
    if messageID == "SET_ECHO":
        Database.setSymbolValue("console", "ECHO", args["enable"])
        return {"echo": Database.getSymbolValue("console", "ECHO")}
    return None
